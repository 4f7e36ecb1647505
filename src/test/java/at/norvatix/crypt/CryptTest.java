/*
 * Tests the Crypt plugin through WebFront. A key sealed with ENCRYPT_AES under a salt must differ
 * from the plain key and come back unchanged from DECRYPT_AES under the same salt. Every failed
 * decrypt must answer ERROR with message "0".
 */
package at.norvatix.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import at.torvivan.fahrerapp.WebFront;

import org.apache.cordova.PluginResult;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptTest {

    /**
     * Status values are compared as ordinals because PluginResult.getStatus returns an int.
     */
    private static final int OK = PluginResult.Status.OK.ordinal();
    private static final int ERROR = PluginResult.Status.ERROR.ordinal();

    @Test
    public void encryptThenDecryptGivesTheWorkingKeyBack() throws Exception {
        WebFront front = new WebFront();
        PluginResult enc = front.exec("Crypt", "ENCRYPT_AES", "salt-1", "0123456789ABCDEF").last();
        assertEquals(OK, enc.getStatus());
        assertNotEquals("0123456789ABCDEF", enc.getStrMessage());

        PluginResult dec = front.exec("Crypt", "DECRYPT_AES", "salt-1", enc.getStrMessage()).last();
        assertEquals(OK, dec.getStatus());
        assertEquals("0123456789ABCDEF", dec.getStrMessage());
    }

    @Test
    public void wrongSaltOrDamagedDataAnswersErrorZero() throws Exception {
        WebFront front = new WebFront();
        String sealed = front.exec("Crypt", "ENCRYPT_AES", "salt-1", "key").last().getStrMessage();

        // Three inputs that must fail: the right sealed data under another salt, text that is not
        // Base64, and a short Base64 string that is not a sealed value. args[1] is the assertion
        // message, so a failure names its input.
        for (String[] args : new String[][]{{"salt-2", sealed}, {"salt-1", "no base64 !"}, {"salt-1", "AAAA"}}) {
            PluginResult dec = front.exec("Crypt", "DECRYPT_AES", args[0], args[1]).last();
            assertEquals(args[1], ERROR, dec.getStatus());
            assertEquals("0", dec.getMessage());
        }
    }
}
