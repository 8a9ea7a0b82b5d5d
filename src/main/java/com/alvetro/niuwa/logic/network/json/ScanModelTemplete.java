/*
 * Holds a scan response with a private code and a public msg.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class ScanModelTemplete implements Serializable{

	private static final long serialVersionUID = -8344550960593412987L;
	private int code;
	public String msg;
}
