/*
 * Callbacks for a share's three possible outcomes.
 */
package com.alvetro.niuwa.module.course.main.lisetners;

/**
 * Description:分享结果回调
 */

public interface ShareSuccessListener {
    void shareComplete();

    void shareCancel();

    void shareError();
}
