/*
 * String constants that name three interactive lesson types: drag, tap and speak.
 */
package com.alvetro.niuwa.module.interact.course.model;

public interface InteractLessonType {
    String TYPE_DRAG = "drag";
    String TYPE_TAP = "tap";
    String TYPE_SPEAK = "speak";
}
