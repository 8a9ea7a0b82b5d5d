/*
 * Pairs a status code with one course record as the response data.
 */
package com.alvetro.niuwa.logic.network.json;

public class CourseSingleTemplate {
    public int code;
    public CourseTemplate data;
}
