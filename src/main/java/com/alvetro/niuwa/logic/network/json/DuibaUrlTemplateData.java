/*
 * Carries the target string sent as the data of the Duiba url response.
 */
package com.alvetro.niuwa.logic.network.json;

public class DuibaUrlTemplateData {
    public String target;
}
