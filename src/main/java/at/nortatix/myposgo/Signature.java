package at.nortatix.myposgo;

import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs requests to the myPOS cloud and checks the signatures of its answers: SHA256withRSA over
 * the UTF-8 bytes of the ";"-joined fields, carried as Base64. The private key (PKCS#8, PEM or
 * bare Base64) signs; the public key of the X.509 certificate (PEM or bare Base64) checks. Both
 * are given at ppInit; until then nothing can be signed and no answer passes.
 */
public class Signature {
    private static final String TAG = "Soap";
    private static final String ALGORITHM = "SHA256withRSA";

    /**
     * Static: all Signature objects share the keys of the last initSignature.
     */
    private static PrivateKey privateKey;
    private static PublicKey publicKey;

    public static void initSignature(String privKey, String publicCrt) {
        // Reset first, so an empty or unreadable argument leaves that key unset instead of keeping
        // the previous one.
        privateKey = null;
        publicKey = null;
        try {
            if (privKey != null && privKey.length() > 0) {
                privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pemBytes(privKey)));
            }
        } catch (Exception e) {
            Log.e(TAG, "initSignature() private key: " + e);
        }
        // A separate try, so a bad private key does not stop the certificate from being loaded.
        try {
            if (publicCrt != null && publicCrt.length() > 0) {
                publicKey = CertificateFactory.getInstance("X.509")
                        .generateCertificate(new ByteArrayInputStream(pemBytes(publicCrt))).getPublicKey();
            }
        } catch (Exception e) {
            Log.e(TAG, "initSignature() certificate: " + e);
        }
    }

    /** The DER bytes of a PEM text: the lines between the markers, Base64-decoded. */
    private static byte[] pemBytes(String pem) {
        // Removes marker lines such as "-----BEGIN CERTIFICATE-----" and all whitespace; bare
        // Base64 only loses its whitespace.
        String b64 = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
        return Base64.decode(b64, Base64.DEFAULT);
    }

    /** Returns the Base64 signature of data, or "" when no private key is set. */
    public String createSignatureTestFunction(String data) {
        if (privateKey == null) {
            Log.e(TAG, "createSignatureTestFunction(): no private key");
            return "";
        }
        try {
            java.security.Signature signer = java.security.Signature.getInstance(ALGORITHM);
            signer.initSign(privateKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps line breaks out of the signature, which goes into a request field.
            return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "createSignatureTestFunction() " + e);
            return "";
        }
    }

    public boolean verifySignatureTestFunction(String data, String signature) {
        if (publicKey == null || signature == null) {
            Log.e(TAG, "verifySignatureTestFunction(): no certificate or no signature");
            return false;
        }
        try {
            java.security.Signature verifier = java.security.Signature.getInstance(ALGORITHM);
            verifier.initVerify(publicKey);
            verifier.update(data.getBytes(StandardCharsets.UTF_8));
            // A signature that is not valid Base64 makes decode throw; like a null data, that is
            // caught and gives false.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "verifySignatureTestFunction() " + e);
            return false;
        }
    }
}
