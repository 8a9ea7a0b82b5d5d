/*
 * Holds a QR-code URL response with a code and a nested data object.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;

public class QrCodeUrlTemplete implements Serializable{

	
	private static final long serialVersionUID = 4041608086835194504L;

	public int code;
	
	public Data data;
	
	
	
	/**
	 * False when data is null or qr_url is null or empty, so callers can test this before reading
	 * the URL.
	 */
	public boolean hasUrl() {
		return data!=null && !TextUtils.isEmpty(data.qr_url);
	}



	public class Data implements Serializable{
		
		private static final long serialVersionUID = 4741132915838866220L;

		public String qr_url;
		
	}
}
