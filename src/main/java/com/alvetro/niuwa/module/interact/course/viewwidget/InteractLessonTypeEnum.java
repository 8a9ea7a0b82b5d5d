/*
 * Two lesson kinds, each with an integer code: NORMAL is 0, MC_PHONICS is 1.
 */
package com.alvetro.niuwa.module.interact.course.viewwidget;

public enum InteractLessonTypeEnum {
    NORMAL(0),
    MC_PHONICS(1);

    public int code;
    InteractLessonTypeEnum(int code) {
        this.code = code;
    }
}
