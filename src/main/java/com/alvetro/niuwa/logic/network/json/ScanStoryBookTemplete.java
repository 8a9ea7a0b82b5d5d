/*
 * Holds bid, lid and isbn strings for a scanned story book.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class ScanStoryBookTemplete implements Serializable {

	private static final long serialVersionUID = 7203104019284603693L;

	public String bid;
	public String lid;
	public String isbn;
}
