/*
 * Converts text to and from Base64 strings using AES in CBC mode with PKCS5 padding, with key
 * material taken from a string. encrypt encodes the text as UTF-8, turns the key string into 16
 * bytes, passes both to encryptBytes and Base64-encodes the result; decrypt undoes these steps in
 * reverse order through decryptBytes. Each byte-level call builds its own Cipher, so calls share
 * no state. A round trip succeeds only when both sides pass the same key string, because both the
 * key and the IV are derived from it.
 */
package com.pelvivia.coders.OneTapContact;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    /**
     * Always returns exactly 16 bytes, which selects AES-128. A key with 5 UTF-8 bytes gets 11
     * trailing zero bytes, and a 20-byte key keeps only its first 16 bytes, so two key strings
     * that share their first 16 bytes act as the same key.
     */
    private byte[] padKeyToBytes(String key) throws UnsupportedEncodingException {
        byte[] finalKey = new byte[16];
        byte[] keyBytes = key.getBytes("UTF-8");
        System.arraycopy(keyBytes, 0, finalKey, 0, Math.min(keyBytes.length, finalKey.length));
        return finalKey;
    }

    public String encrypt(String data, String key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] dataBytes = data.getBytes("UTF-8");
        byte[] keyBytes = padKeyToBytes(key);

        // The padded key also serves as the IV.
        byte[] encryptedDataBytes = encryptBytes(dataBytes, keyBytes, keyBytes);

        // Base64.DEFAULT inserts line breaks into long output, and decode with the same flag
        // accepts them.
        return Base64.encodeToString(encryptedDataBytes, Base64.DEFAULT);
    }

    /**
     * keyBytes must be 16, 24 or 32 bytes long and ivBytes must be 16 bytes long, or init throws.
     * The output is rounded up to the next multiple of 16 bytes, and a full block is added when
     * the input already fits. For example, 20 input bytes give 32 and 16 input bytes also give 32.
     */
    public byte[] encryptBytes(byte[] dataBytes, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivSpec);

        return cipher.doFinal(dataBytes);
    }

    public String decrypt(String encryptedData, String key)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        byte[] encryptedDataBytes = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] keyBytes = padKeyToBytes(key);

        byte[] dataBytes = decryptBytes(encryptedDataBytes, keyBytes, keyBytes);
        return new String(dataBytes, "UTF-8");
    }

    /**
     * Input whose length is not a multiple of 16 throws IllegalBlockSizeException. A wrong key or
     * altered data usually ends in BadPaddingException when the padding is checked.
     */
    public byte[] decryptBytes(byte[] encryptedDataBytes, byte[] keyBytes, byte[] ivBytes) throws InvalidAlgorithmParameterException,
            InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

        cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, ivSpec);

        return cipher.doFinal(encryptedDataBytes);
    }
}
