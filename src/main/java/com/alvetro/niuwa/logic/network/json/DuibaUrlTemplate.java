/*
 * Fills in the shared response template with a data type that carries one target string.
 */
package com.alvetro.niuwa.logic.network.json;

public class DuibaUrlTemplate extends BasicResponseTemplate<DuibaUrlTemplateData> {
}
