/*
 * Lists five named playback phases for an interactive course, in declaration order.
 */
package com.alvetro.niuwa.module.interact.course.presenter;

public enum PlayingState{
    OPENING,
    VIDEO_INTERACT,
    INTERACT_RESULT,
    TRANSITION,
    ENDING
}
