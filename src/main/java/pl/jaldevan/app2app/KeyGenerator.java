/*
 * Produces random bytes from one shared SecureRandom (an 8-byte key-generation input and a 16-byte
 * initialization vector), and derives a 16-byte key from such an input with SHA-256.
 */
package pl.jaldevan.app2app;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import pl.jaldevan.nexo.domain.SectionB;

class KeyGenerator {

    private final SecureRandom random;
    private final static byte[] KEY_PREFIX = "".getBytes();

    public KeyGenerator() {
        this.random = new SecureRandom();
    }

    public byte[] generateRandomKeyGenerationInput() {
        byte[] result = new byte[8];
        random.nextBytes(result);
        return result;
    }

    public byte[] generateRandomInitializationVector() {
        byte[] result = new byte[16];
        random.nextBytes(result);
        return result;
    }

    /**
     * Only the first 8 input bytes are used, placed at offsets 16 to 23. SectionB.VEC2 fills
     * offsets 24 to 39, and only the first 16 of the 32 digest bytes are kept.
     */
    public byte[] generateKey(byte[] keyGenerationInput) {
        byte[] outBuffer = new byte[40];
        System.arraycopy(KEY_PREFIX, 0, outBuffer, 0, 16);
        System.arraycopy(keyGenerationInput, 0, outBuffer, 16, 8);
        System.arraycopy(SectionB.VEC2, 0, outBuffer, 24, 16);
        return Arrays.copyOfRange(sha256(outBuffer), 0, 16);
    }

    private byte[] sha256(byte[] in) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Every Java platform must provide SHA-256, so this branch is not expected to run.
            throw new RuntimeException("SHA-256");
        }
        digest.update(in);
        return digest.digest();
    }
}
