/*
 * Declares no fields; it is the common Serializable supertype that lets widget items be handled
 * together.
 */
package com.alvetro.niuwa.logic.network.http.entity;

import java.io.Serializable;

/**
 * Base of the items that an interactive widget holds.
 */
public class InteractWidgetItemBase implements Serializable {

  private static final long serialVersionUID = 5170736236021962817L;
}
