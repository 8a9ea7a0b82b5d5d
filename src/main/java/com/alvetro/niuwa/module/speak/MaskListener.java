/*
 * Declares no methods; it only marks a type by name.
 */
package com.alvetro.niuwa.module.speak;

public interface MaskListener {
}
