/*
 * Holds one target string for a rich content message.
 */
package com.alvetro.niuwa.logic.network.json;

public class RichContentMessageTemplate {
    public String target;

}
