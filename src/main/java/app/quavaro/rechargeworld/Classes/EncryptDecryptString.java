/*
 * Turns a string into Base64 text of its AES/CBC/PKCS5 ciphertext, and back again. Both methods
 * rebuild the same key and IV from the key constant encoded as UTF-8, so the two must stay in step
 * for a round trip to work. Both require API 26 because they use java.util.Base64.
 */
package app.quavaro.rechargeworld.Classes;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptDecryptString {
    private static final String characterEncoding = "UTF-8";
    private static final String cipherTransformation = "AES/CBC/PKCS5PADDING";
    private static final String aesEncryptionAlgorithem = "AES";
    private static final String encryptionKey = "ABCDEFGHIJKLMNOP";

    /** Decrypt Function */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String decrypt(String encryptedText) {

        // Any failure, such as bad Base64, a wrong padding or a null input, is logged and returns
        // this empty string. That result can't be told apart from decrypting an empty plaintext.
        String decryptedText = "";
        Cipher cipher;
        byte[] cipherText, keyBytes;

        try {
            cipher = Cipher.getInstance(cipherTransformation);
            keyBytes = encryptionKey.getBytes(characterEncoding);
            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes,
                    aesEncryptionAlgorithem);
            // The IV is built from the same bytes as the key, matching what encrypt uses.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpecy, ivParameterSpec);
            // convert from Base64 to byte[]
            cipherText = Base64.getDecoder().decode(encryptedText.getBytes("UTF8"));
            decryptedText = new String(cipher.doFinal(cipherText), characterEncoding);
        } catch (Exception E) {
            Log.d("decrypt Exception : ",String.valueOf(E.getMessage()));
        }
        return decryptedText;
    }

    /** Encrypt Function */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static String encrypt(String plainText) {
        Cipher cipher;
        String encryptedText = "";
        byte[] plainTextbytes = new byte[0];
        try {
            cipher = Cipher.getInstance(cipherTransformation);
            byte[] keyBytes = encryptionKey.getBytes(characterEncoding);
            SecretKeySpec secretKeySpecy = new SecretKeySpec(keyBytes,
                    aesEncryptionAlgorithem);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(keyBytes);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpecy, ivParameterSpec);
            plainTextbytes = plainText.getBytes("UTF8");

            // PKCS5 padding rounds up to the next 16-byte block. For example, 5 UTF-8 bytes become
            // 16 ciphertext bytes, which encode as 24 Base64 characters.
            byte[] buf = cipher.doFinal(plainTextbytes);
            encryptedText = Base64.getEncoder().encodeToString(buf);
        } catch (Exception E) {
            Log.d("Encrypt Exception : ",String.valueOf(E.getMessage()));
        }
        // The result is empty if any step threw.
        return encryptedText;
    }
}
