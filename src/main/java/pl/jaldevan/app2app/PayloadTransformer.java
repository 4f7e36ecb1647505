/*
 * Packs a message into an encrypted payload and unpacks it again using AES in GCM mode. A payload
 * holds eight bytes of key-generation input, then a 16-byte initialization vector at offsets 8 to
 * 23, then the ciphertext from offset 24 on. The default-key methods write or read the first eight
 * bytes, derive the key from them through KeyGenerator, and then hand off to the explicit-key
 * methods. Encryption stores a fresh vector in a field that encryptMessage reads, so those two
 * steps must run together inside createPayload.
 */
package pl.jaldevan.app2app;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

class PayloadTransformer {
    private KeyGenerator keyGenerator;
    /**
     * Vector for the next encryptMessage call; createPayload replaces it each time, so it is state
     * shared between those two methods.
     */
    private byte[] randomInitializationVector;

    PayloadTransformer() {
        keyGenerator = new KeyGenerator();
        randomInitializationVector = keyGenerator.generateRandomInitializationVector();
    }

    public byte[] createPayloadWithDefaultKey(byte[] message) {
        byte[] keyGenerationInput = keyGenerator.generateRandomKeyGenerationInput();
        byte[] key = keyGenerator.generateKey(keyGenerationInput);
        byte[] payload = createPayload(message, key);
        // Fills the first eight bytes, which createPayload leaves zero, so the reader can derive
        // the same key; this expects the input to be at least eight bytes long.
        System.arraycopy(keyGenerationInput, 0, payload, 0, 8);
        return payload;
    }

    /**
     * Synchronized because the vector is written to a field and then read by encryptMessage; two
     * unsynchronized threads could encrypt with one vector and store the other.
     */
    public synchronized byte[] createPayload(byte[] message, byte[] key) {
        randomInitializationVector = keyGenerator.generateRandomInitializationVector();
        byte[] encryptedMessage = encryptMessage(message, key);
        // Reserves 24 header bytes ahead of the ciphertext, e.g. a 10-byte message gives 26 bytes
        // of ciphertext including GCM's 16-byte tag, so the payload is 50 bytes.
        byte[] payload = new byte[encryptedMessage.length + 24];
        System.arraycopy(randomInitializationVector, 0, payload, 8, 16);
        System.arraycopy(encryptedMessage, 0, payload, 24, encryptedMessage.length);
        return payload;
    }

    private byte[] encryptMessage(byte[] message, byte[] key) {
        final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        final IvParameterSpec initializationVector = new IvParameterSpec(randomInitializationVector);
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, initializationVector);
            return cipher.doFinal(message);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        // Reached only when a crypto exception was caught and printed above.
        throw new RuntimeException("encryption error");
    }

    public byte[] retrieveMessageWithDefaultKey(byte[] payload) {
        byte[] keyGenerationInput = Arrays.copyOfRange(payload, 0, 8);
        byte[] key = keyGenerator.generateKey(keyGenerationInput);
        return retrieveMessage(payload, key);
    }

    public byte[] retrieveMessage(byte[] payload, byte[] key) {
        byte[] initializationVector = Arrays.copyOfRange(payload, 8, 24);
        byte[] encryptedMessage = Arrays.copyOfRange(payload, 24, payload.length);
        return decryptMessage(encryptedMessage, initializationVector, key);
    }

    private byte[] decryptMessage(byte[] encryptedMessage, byte[] initializationVector, byte[] key) {
        final SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        final IvParameterSpec ivParameterSpec = new IvParameterSpec(initializationVector);
        try {
            final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
            // If GCM's tag check fails, a BadPaddingException subclass is thrown here, which ends
            // in the RuntimeException below.
            return cipher.doFinal(encryptedMessage);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
        throw new RuntimeException("Decryption error");
    }
}
