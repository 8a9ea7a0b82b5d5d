/*
 * Pairs a response code with one LogisticsBean payload.
 */
package com.alvetro.niuwa.logic.network.json;

public class LogisticsTemplate {

    public int code;
    public LogisticsBean data;


}
