/*
 * Static helpers that turn bytes into text and back, and encrypt or decrypt small byte arrays with
 * a password. Base64 work goes to Base64Codec, and hex is done by hand. Both PBE methods derive a
 * key from the password with createPbeKey, then run the cipher with the caller's salt and 100
 * iterations. The salt used to encrypt must be passed back unchanged to decrypt, so callers keep
 * it, for example as hex from toHex, and restore it with fromHex.
 */
package com.beltevex.koudaizhuan;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

abstract class CryptoUtils {
    public static String encodeBytes(byte[] bytes) {
        return Base64Codec.encode(bytes);
    }

    /**
     * Reads two characters per output byte, so "0aff" gives {0x0a, (byte)0xff}. parseInt accepts
     * values up to 255 and the cast keeps the low eight bits. An odd character count makes the
     * last two-character read run past the end and throw.
     */
    public static byte[] fromHex(String hexString) {
        byte[] bytes = hexString.getBytes();
        byte[] res = new byte[bytes.length / 2];
        for (int i = 0; i < bytes.length; i += 2) {
            String str = new String(bytes, i, 2);
            res[i / 2] = (byte) Integer.parseInt(str, 16);
        }
        return res;
    }

    public static byte[] decryptPbe(byte[] data, String password, byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = createPbeKey(password);
        // The iteration count of 100 must match encryptPbe. Otherwise the derived key differs and
        // doFinal fails with a padding error or returns wrong bytes.
        PBEParameterSpec pbeps = new PBEParameterSpec(salt, 100);
        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        cipher.init(Cipher.DECRYPT_MODE, key, pbeps);
        return cipher.doFinal(data);
    }

    public static byte[] encryptPbe(byte[] data, String password, byte[] salt) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = createPbeKey(password);
        PBEParameterSpec param = new PBEParameterSpec(salt, 100);
        Cipher cipher = Cipher.getInstance("PBEWITHMD5andDES");
        cipher.init(Cipher.ENCRYPT_MODE, key, param);
        return cipher.doFinal(data);
    }

    public static byte[] decodeBytes(String bytes) {
        return Base64Codec.decode(bytes);
    }

    /**
     * Eight bytes is the salt length PBEWithMD5AndDES expects. A new salt on each call means the
     * same plaintext encrypts to different bytes each time.
     */
    public static byte[] randomSalt() {
        byte[] bytes = new byte[8];
        SecureRandom rand = new SecureRandom();
        rand.nextBytes(bytes);
        return bytes;
    }

    /**
     * Masks each byte to 0..255 and pads values below 16 with a leading zero, so every byte takes
     * exactly two characters. For example, {10, -1} gives "0aff", the form fromHex reads back.
     */
    public static String toHex(byte[] buf) {
        int len = buf.length;
        StringBuffer str = new StringBuffer(len * 2);

        for (int i = 0; i < len; ++i) {
            int a = buf[i] & 0xFF;

            if (a < 16) {
                str.append("0");
            }

            str.append(Integer.toString(a, 16));
        }

        return str.toString();
    }

    /**
     * The key spec holds only the password characters; the salt and iteration count are supplied
     * later through PBEParameterSpec when the cipher is initialised.
     */
    private static Key createPbeKey(String seed) throws NoSuchAlgorithmException, InvalidKeySpecException {
        PBEKeySpec keySpec = new PBEKeySpec(seed.toCharArray());

        return SecretKeyFactory.getInstance("PBEWITHMD5andDES").generateSecret(keySpec);
    }
}
