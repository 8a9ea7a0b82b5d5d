/*
 * Reads a payment status from the response. isPaying and isPaid return false when data is null or
 * status is null or empty, and otherwise match exact lowercase strings.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;

public class PingPPPayResult implements Serializable {

	public int code;

	public Data data;

	public boolean isPaying() {
		if (data != null && !TextUtils.isEmpty(data.status)) return data.status.equals("paying");
		return false;
	}

	public boolean isPaid() {
		if (data != null && !TextUtils.isEmpty(data.status)) return data.status.equals("paid");
		return false;
	}

	public class Data {
		public String status;
	}
}
