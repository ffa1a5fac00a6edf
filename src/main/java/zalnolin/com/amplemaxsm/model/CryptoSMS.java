/*
 * Encrypts and decrypts strings with AES, keyed by the bytes of the fixed seed, and carries the
 * ciphertext as Base64 text. decrypt reverses encrypt only because both build the same key and the
 * same default AES cipher.
 */
package zalnolin.com.amplemaxsm.model;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CryptoSMS {
    private static final String seed = "0123456789abcdef";

    // Encrypt - Cifrado
    public String encrypt(String value) {
        try {
            byte[] keyBytes = seed.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            // Plain "AES" leaves the mode and padding to the provider's default, so both methods
            // must create the cipher the same way to work together.
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));

            return Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception ex) {
            // Any failure, including a null input, yields null instead of an exception.
            return null;
        }
    }

    // Decrypt - Decifrado
    public String decrypt(String value) {
        try {
            byte[] keyBytes = seed.getBytes();
            SecretKeySpec key = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] encrypted = Base64.decode(value, Base64.DEFAULT);

            byte[] decrypted = cipher.doFinal(encrypted);
            return new String(decrypted, "UTF-8");
        } catch (Exception ex) {
            // Invalid Base64, bad padding or a mismatched key all come out here as null.
            return null;
        }
    }
}
