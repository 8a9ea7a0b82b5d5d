/*
 * Declares a serializable type with no fields or methods of its own.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class WearEarReportTemplete implements Serializable {
}
