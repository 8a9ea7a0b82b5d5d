/*
 * Wraps a story-order response: a code and a Data holding one StoryOrder. Data's has-methods let
 * callers test for the order and for each part without their own null checks. Each method returns
 * false when order is null. The string checks also return false for an empty string.
 */
package com.alvetro.niuwa.logic.network.json;

import android.text.TextUtils;

import java.io.Serializable;

public class StoryOrderTemplete implements Serializable{
	
	private static final long serialVersionUID = 1900195126133938860L;
	
	public int code;
	
	public Data data;
	
	public static class Data implements Serializable {
		
		private static final long serialVersionUID = -8240473271094964318L;
		
		public StoryOrder order;
		
		public boolean hasOrder(){
			return order != null;
		}
		
		public boolean hasReceiver(){
			return order != null && order.receiver != null;
		}
		
		public boolean hasItem(){
			return order != null && order.item != null;
		}
		
		public boolean hasOrderId(){
			return order != null && !TextUtils.isEmpty(order.oid);
		}
		
		public boolean hasPayMoney(){
			return order != null && !TextUtils.isEmpty(order.total);
		}
		
		public boolean hasShipping(){
			return order != null && !TextUtils.isEmpty(order.shipping);
		}
		
		public boolean hasSum(){
			return order != null && !TextUtils.isEmpty(order.sum);
		}
	}
}
