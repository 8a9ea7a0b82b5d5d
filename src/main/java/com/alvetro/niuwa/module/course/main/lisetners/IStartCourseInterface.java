/*
 * Callbacks for the start-course and share-course buttons.
 */
package com.alvetro.niuwa.module.course.main.lisetners;

/**
 * Description: 开始课程按钮
 */

public interface IStartCourseInterface {
    void onStartCourse();

    void onShareCourse();
}
