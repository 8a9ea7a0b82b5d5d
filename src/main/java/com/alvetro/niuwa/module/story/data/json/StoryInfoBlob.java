/*
 * Small Gson-friendly copy of a StoryInfo kept in the recent-stories list, with fields named after
 * their JSON keys. update copies the id, title and level from another StoryInfo but stores an
 * empty thumb.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

public class StoryInfoBlob implements StoryInfo {
    String id;
    String title;
    char faz_level;
    String thumb;

    public static StoryInfoBlob make(StoryInfo story) {
        StoryInfoBlob blob = new StoryInfoBlob();
        blob.update(story);
        return blob;
    }

    public static StoryInfoBlob make(String id, String title, char fazLevel, String thumb) {
        StoryInfoBlob blob = new StoryInfoBlob();
        blob.update(id, title, fazLevel, thumb);
        return blob;
    }

    public void update(StoryInfo story) {
        update(story.get_id(), story.getTitle(), story.getFAZLevel(), "");
    }

    private void update(String id, String title, char fazLevel, String thumb) {
        this.id = id;
        this.title = title;
        this.faz_level = fazLevel;
        this.thumb = thumb;
    }

    @Override
    public String get_id() {
        return id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public char getFAZLevel() {
        // A char missing from the JSON stays 0 after Gson reads it, so such entries report '#'.
        return faz_level == 0 ? '#' : faz_level;
    }

    @Override
    public boolean isNew() {
        // Entries restored from history always report not new, while StorySummary always reports
        // new.
        return false;
    }

    @Override
    public Asset getThumb() {
        return Asset.make(thumb);
    }
}
