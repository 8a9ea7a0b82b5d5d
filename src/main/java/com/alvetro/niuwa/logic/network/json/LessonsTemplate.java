/*
 * Wraps a single Lessons object with the response code.
 */
package com.alvetro.niuwa.logic.network.json;

public class LessonsTemplate {

    public int code;

    public Lessons data;
}
