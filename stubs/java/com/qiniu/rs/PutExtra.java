/*
 * Stand-in for the Qiniu 6.x SDK's PutExtra: extra form fields sent with an upload.
 */
package com.qiniu.rs;

import java.util.HashMap;

public class PutExtra {

    public HashMap<String, String> params = new HashMap<String, String>();
}
