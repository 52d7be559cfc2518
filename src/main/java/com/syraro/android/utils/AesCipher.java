/*
 * Encrypts and decrypts UTF-8 text with AES in CBC mode and carries the ciphertext as Base64. The
 * constructor derives the key from any string with SHA-256. Both methods re-initialise one shared
 * Cipher with that key and the IV from createIv, so text encrypted by one instance decrypts with
 * any instance built from the same key string.
 */
package com.syraro.android.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    private static final String CHARSET_UTF8 = "UTF-8";
    public static final String fixedKey = "YOUR_AES_KEY";
    /**
     * Shared by encrypt and decrypt and re-initialised on every call, so one instance must not be
     * used from two threads at once.
     */
    private final Cipher cipher;
    private final SecretKeySpec keySpec;
    private AlgorithmParameterSpec ivSpec;

    public AesCipher(String key) throws Exception {
        MessageDigest digester = MessageDigest.getInstance("SHA-256");
        digester.update(key.getBytes(CHARSET_UTF8));
        byte[] temp = digester.digest();
        byte[] keyBytes = new byte[32];
        // A SHA-256 digest is exactly 32 bytes, so this copies it whole and yields a 256-bit AES
        // key.
        System.arraycopy(temp, 0, keyBytes, 0, keyBytes.length);
        this.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        this.keySpec = new SecretKeySpec(keyBytes, "AES");
        this.ivSpec = createIv();
    }

    public String decrypt(String cryptedText) throws Exception {
        this.cipher.init(Cipher.DECRYPT_MODE, this.keySpec, this.ivSpec);
        // Base64.decode accepts the line breaks that encrypt's DEFAULT encoding inserts. A wrong
        // key or corrupt input makes doFinal throw.
        byte[] decodedText = Base64.decode(cryptedText, Base64.DEFAULT);
        return new String(this.cipher.doFinal(decodedText), CHARSET_UTF8);
    }

    public String encrypt(String plainText) throws Exception {
        this.cipher.init(Cipher.ENCRYPT_MODE, this.keySpec, this.ivSpec);
        byte[] cryptedText = this.cipher.doFinal(plainText.getBytes(CHARSET_UTF8));
        // DEFAULT encoding wraps long output into lines and ends it with a newline.
        return new String(Base64.encode(cryptedText, Base64.DEFAULT), CHARSET_UTF8);
    }

    public AlgorithmParameterSpec createIv() {
        return new IvParameterSpec(new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }
}
