/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key fetched once
 * from Crypto.getKey when the single instance is created. The public methods convert between text,
 * Base64 and bytes and delegate to the private cipher helpers. Any exception is printed and turns
 * into a null result.
 */
package com.evlavio.blingvpn.support;

import android.content.Context;
import android.util.Base64;

import com.lanrizo.Crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCrypto {

    private static AesCrypto instance = null;

    private String key = null;

    private AesCrypto(Context context) {

        key = Crypto.getKey();
    }

    public static synchronized AesCrypto getInstance(Context context) {
        if (instance == null) {
            instance = new AesCrypto(context.getApplicationContext());
        }
        return instance;
    }


    private String decryptBytes(byte[] bytes, String iv) {
        try {
            // The key string's bytes must be 16, 24 or 32 long and the IV's UTF-8 bytes exactly
            // 16, or init throws and null is returned.
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, spec, new IvParameterSpec(iv.getBytes("UTF8")));
            return new String(cipher.doFinal(bytes), "UTF8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private byte[] encryptBytes(byte[] source, String iv) {
        try {
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, spec, new IvParameterSpec(iv.getBytes("UTF8")));
            // PKCS5 padding always adds at least one byte: a 5-byte input gives 16 bytes of
            // ciphertext, and a 16-byte input gives 32.
            return cipher.doFinal(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String decryptBase64(String source, String iv) {
        try {
            byte[] bytes = Base64.decode(source, Base64.NO_WRAP);

            return decryptBytes(bytes, iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The result is raw ciphertext while decryptBase64 expects Base64 text, so a round trip needs
     * Base64 encoding in between.
     */
    public byte[] encryptToBytes(String source, String iv) {
        try {
            return encryptBytes(source.getBytes("UTF8"), iv);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
