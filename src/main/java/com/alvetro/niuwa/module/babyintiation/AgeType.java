/*
 * Holds the two age-group strings, one low and one high, as shared constants.
 */
package com.alvetro.niuwa.module.babyintiation;

public interface AgeType {
    String LOW_AGE_TYPE = "2-";
    String HIGH_AGE_TYPE = "2+";
}
