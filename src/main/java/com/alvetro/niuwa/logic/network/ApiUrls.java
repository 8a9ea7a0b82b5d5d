package com.alvetro.niuwa.logic.network;

import com.alvetro.niuwa.common.util.build.SdkConfig;

public class ApiUrls {
  /**
   * System property that points the app at another server, for example
   * -Dniuwa.server=http://127.0.0.1:8080. When set, every server address of the app (API, web
   * pages, uploads, payment charge) goes there; when unset the addresses in the code are used.
   */
  public static final String SERVER_PROPERTY = "niuwa.server";

  /**
   * Evaluated once at class load. TEST_MODE selects the dev host.
   */
  public static final String BASE_URL = serverUrl("https://" + (SdkConfig.TEST_MODE ? "dev." : "") + "kidsapp.example");
  public static final String QINIU_TOKEN_URL = BASE_URL + "/api/users/qiniutokens";

  /**
   * The server set by SERVER_PROPERTY (without a trailing slash), or defaultUrl when it is unset.
   */
  public static String serverUrl(String defaultUrl) {
    String url = System.getProperty(SERVER_PROPERTY);
    if (url == null || url.isEmpty()) {
      return defaultUrl;
    }
    return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
  }
}
