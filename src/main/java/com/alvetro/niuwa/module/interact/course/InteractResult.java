/*
 * Serializable result that carries one name fixed at construction, with constants for the default
 * and timeout results.
 */
package com.alvetro.niuwa.module.interact.course;

import java.io.Serializable;

public class InteractResult implements Serializable {
	private static final long serialVersionUID = -506993630658351656L;

	/**
	 * default result
	 */
	public static final String DEFAULT = "default";
	/**
	 * timeout result
	 */
	public static final String TIME_OUT = "timeout";
	/**
	 * result name
	 */
	private String name;

	public InteractResult(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
