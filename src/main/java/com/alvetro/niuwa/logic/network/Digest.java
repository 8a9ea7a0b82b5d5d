/*
 * Wraps a native library, which is loaded on first use of the class. getCheckSum unwraps a Base64
 * payload by trimming its padding, and the other methods are small string and user-session
 * helpers.
 */
package com.alvetro.niuwa.logic.network;

import android.text.TextUtils;
import android.util.Base64;

import com.alvetro.niuwa.common.util.xutils.codec.KeyEncoder;
import com.alvetro.niuwa.logic.login.UserInfoManager;

import java.io.UnsupportedEncodingException;

public class Digest {

  static {
    System.loadLibrary("digest");
  }

  public static native String getDigest(String input);

  /**
   * Returns null for empty input, for a decode failure or for fewer than 32 decoded chars. For
   * example, 40 decoded chars give the 8 chars at 16..23, and exactly 32 give an empty string.
   */
  public static String getCheckSum(String result) {
    if (!TextUtils.isEmpty(result)) {
      try {
        result = decode(result);
      } catch (Exception e) {
        e.printStackTrace();
        return null;
      }

      // strip the 16-character padding on both ends
      return !TextUtils.isEmpty(result) && result.length() >= 32 ? result.substring(16, result.length() - 16) : null;
    } else {
      return null;
    }
  }

  /**
   * Returns null for empty input; the decoded bytes are read as UTF-8.
   */
  private static String decode(String str) {
    String decoded = null;

    try {
      if (!TextUtils.isEmpty(str)) {
        decoded = new String(Base64.decode(str, 2), "UTF-8");
      }
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return decoded;
  }

  public static String encode(String key) {
    KeyEncoder encoder = new KeyEncoder();
    return encoder.encode(key);
  }

  public static String getU() {
    // Throws NullPointerException when the user info template or its data is null.
    return UserInfoManager.getInstance().getUserInfoTemplate().data.u;
  }

  public static String getToken() {
    return UserInfoManager.getInstance().getUserInfoTemplate().data.tok;
  }

  public static String connect(String first, String second) {
    return first + second;
  }

  public static void log(String str) {
  }

  /**
   * Returns an empty string if UTF-8 is reported unsupported.
   */
  public static String getStr(byte[] bytes) {
    String str = "";

    try {
      str = new String(bytes, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }

    return str;
  }
}
