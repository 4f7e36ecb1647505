package at.norvatix.crypt;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the Crypt plugin. Crypt hands in the working key (the text) first and the salt second;
 * the AES-256 key is the SHA-256 of the salt. encrypt answers Base64 of a random 12-byte IV
 * followed by the AES/GCM cipher text, decrypt takes that form back. A wrong salt or damaged data
 * fails with a GeneralSecurityException.
 */
public class CryptAES {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static String encrypt(String workingkey, String salt) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        // A fresh random IV each call means the same text and salt encrypt differently each time.
        // An IV must not repeat under one key with GCM.
        new SecureRandom().nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keyOf(salt), new GCMParameterSpec(TAG_BITS, iv));
        byte[] sealed = cipher.doFinal(workingkey.getBytes(StandardCharsets.UTF_8));

        // The layout is IV, then cipher text with the 16-byte tag. A 5-byte text gives 12 + 5 + 16
        // = 33 bytes, which is 44 Base64 characters.
        byte[] out = new byte[IV_LENGTH + sealed.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(sealed, 0, out, IV_LENGTH, sealed.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted, String salt) throws GeneralSecurityException {
        byte[] in;
        try {
            in = Base64.decode(encrypted, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("not Base64", e);
        }
        // Anything shorter than 28 bytes cannot hold both the 12-byte IV and the 16-byte tag.
        if (in.length < IV_LENGTH + TAG_BITS / 8) {
            throw new GeneralSecurityException("too short");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV is taken from the first 12 bytes.
        cipher.init(Cipher.DECRYPT_MODE, keyOf(salt), new GCMParameterSpec(TAG_BITS, in, 0, IV_LENGTH));
        // doFinal checks the tag, so changed data or a different salt throws here.
        byte[] plain = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keyOf(String salt) throws GeneralSecurityException {
        // The key depends only on the salt, so the same salt always gives the same key.
        byte[] key = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(key, "AES");
    }
}
