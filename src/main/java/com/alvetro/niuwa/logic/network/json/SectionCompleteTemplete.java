/*
 * Reusable holder for section completion: result, realScore, sectionID and url, none of them
 * validated.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * @功能：通用版,可重用对象
 **/
public class SectionCompleteTemplete implements Serializable {

	private static final long serialVersionUID = 5013863176570311926L;

	public int result;
	public int realScore;
	public String sectionID;
	public String url;
	
}
