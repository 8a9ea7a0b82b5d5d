package com.alvetro.niuwa.module.NewRoadMap;

/**
 * @description 课程主线路线是MC or PH
 */

public interface LessonType {
    /**
     * Matched with equals against the "type" argument, so case must match exactly.
     */
    String MC = "MC";
    String PH = "PH";
}
