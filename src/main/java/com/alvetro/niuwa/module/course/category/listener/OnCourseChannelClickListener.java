/*
 * Callback for a channel tap, receiving the channel's id and title.
 */
package com.alvetro.niuwa.module.course.category.listener;

public interface OnCourseChannelClickListener {
    void onChannelClicked(String channelId, String channelTitle);
}
