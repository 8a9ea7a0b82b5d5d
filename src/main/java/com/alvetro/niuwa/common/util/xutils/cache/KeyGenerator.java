package com.alvetro.niuwa.common.util.xutils.cache;

/**
 * Makes a cache key from data: a subclass hashes the data, and {@link #bytesToKey} writes the
 * hash as lower-case hex.
 */
public abstract class KeyGenerator {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    public abstract String hash(byte[] data);

    protected String bytesToKey(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(HEX_DIGITS[(b >> 4) & 0xf]).append(HEX_DIGITS[b & 0xf]);
        }
        return sb.toString();
    }
}
