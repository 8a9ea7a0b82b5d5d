/*
 * Builds cache keys by taking the MD5 digest of the given bytes and passing the 16-byte result to
 * the inherited bytesToKey. If MD5 is unavailable, it returns an empty key instead of throwing.
 */
package com.alvetro.niuwa.common.util;

import com.alvetro.niuwa.common.util.xutils.cache.KeyGenerator;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5KeyGenerator extends KeyGenerator {
    private final static String TAG = Md5KeyGenerator.class.getSimpleName();

    @Override
    public String hash(byte[] data) {
        String key;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            key = bytesToKey(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            key = "";
        }
        return key;
    }
}
