/*
 * Turns a string into a fixed key: the text is encoded as UTF-8 and hashed to 20 bytes. Each byte
 * is then written as two hex digits, so equal strings always give the same 40-character key.
 */
package com.alvetro.niuwa.module.story.helpers;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a string as 40 lowercase hex characters. Asset stores and the once store key their
 * entries by it.
 */
public class StringHashingHelper {

    public static String sha1Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff widens the byte as unsigned, so -1 prints as "ff" rather than
                // "ffffffff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
}
