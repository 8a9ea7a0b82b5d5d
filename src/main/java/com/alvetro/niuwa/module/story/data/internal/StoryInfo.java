/*
 * Minimal story view shared by StorySummary and StoryInfoBlob; RecentStories uses it to match
 * stories by get_id.
 */
package com.alvetro.niuwa.module.story.data.internal;

public interface StoryInfo {
    String get_id();
    String getTitle();
    char getFAZLevel();
    Asset getThumb();
    boolean isNew();
}
