/*
 * Holds one story order as strings (oid, sum, shipping, total) plus a receiver and an item.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class StoryOrder implements Serializable {
	
	private static final long serialVersionUID = 2709298880086866318L;
	
	public String oid;
	
	public String sum;

	public String shipping;

	public String total;
	
	public Receiver receiver;
	
	public Item item;
}
