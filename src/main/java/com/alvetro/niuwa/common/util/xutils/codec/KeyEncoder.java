package com.alvetro.niuwa.common.util.xutils.codec;

import com.alvetro.niuwa.common.util.Md5KeyGenerator;

import java.nio.charset.Charset;

/**
 * Turns a key of any length into a fixed-length one: the MD5 of its UTF-8 bytes, in hex.
 */
public class KeyEncoder {

    public String encode(String key) {
        return new Md5KeyGenerator().hash(key.getBytes(Charset.forName("UTF-8")));
    }
}
