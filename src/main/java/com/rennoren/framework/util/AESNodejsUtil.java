/*
 * Encrypts text with AES-128-CBC and returns lowercase hex. The key and IV are derived from a
 * fixed password by OpenSSL-style MD5 chaining with no salt.
 */
package com.rennoren.framework.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 与Node.js crypto.createCipher('aes-128-cbc', KEY)互通的AES加密
 */
public class AESNodejsUtil {

    private static final String KEY = "YOUR_AES_KEY";

    public static String encrypt(String text) throws Exception {
        // OpenSSL EVP_BytesToKey(MD5, 无盐, 1次)：依次拼接 MD5(上一段 + 密码)，前16字节为key，后16字节为iv
        byte[] password = KEY.getBytes(StandardCharsets.UTF_8);
        byte[] keyIv = new byte[32];
        byte[] block = new byte[0];
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // digest() resets the MessageDigest, so each pass hashes only the previous block followed
        // by the password.
        for (int i = 0; i < keyIv.length; i += 16) {
            md5.update(block);
            md5.update(password);
            block = md5.digest();
            System.arraycopy(block, 0, keyIv, i, 16);
        }
        // PKCS5 padding fills whole 16-byte blocks, so a 5-byte text gives 16 encrypted bytes and
        // 32 hex characters.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyIv, 0, 16, "AES"), new IvParameterSpec(keyIv, 16, 16));
        byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : encrypted) {
            // %02x keeps a leading zero for each byte, so the hex string is always twice the byte
            // count.
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
