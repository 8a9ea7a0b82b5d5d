package com.alvetro.niuwa.logic.network;

import com.alvetro.niuwa.common.util.build.SdkConfig;

public class ApiUrls {
  /**
   * Evaluated once at class load. TEST_MODE selects the dev host.
   */
  public static final String BASE_URL = ApiClient.serverUrl("https://" + (SdkConfig.TEST_MODE ? "dev." : "") + "kidsapp.example");
  public static final String QINIU_TOKEN_URL = BASE_URL + "/api/users/qiniutokens";
}
