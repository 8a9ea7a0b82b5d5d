/*
 * Wraps a JSON string in an OkHttp request body with the application/json media type, or returns
 * null when the string is null or empty.
 */
package com.alvetro.niuwa.logic.network.body;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class JsonRequestBodies {

  public static RequestBody toJsonBody(String json) {
    RequestBody body = null;
    if (!TextUtils.isEmpty(json)) {
      body = RequestBody.create(MediaType.parse("application/json"), json);
    }
    return body;
  }

}
