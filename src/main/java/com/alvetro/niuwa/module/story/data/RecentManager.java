/*
 * Keeps a list of recently read stories as a single string in the session's SharedPreferences.
 * Each change parses that string into a RecentStories object, applies the change, and writes its
 * toString back with apply. Nothing is cached between calls.
 */
package com.alvetro.niuwa.module.story.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.alvetro.niuwa.module.story.data.internal.RecentStories;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

import java.util.List;

public class RecentManager {
    private final SharedPreferences mStore;

    public RecentManager(final Context context) {
        mStore = SessionManager.getStore(context);
    }

    public List<StoryInfo> getStories() {
        return retrieveRecentStories().getStories();
    }

    public void pushStory(final StoryInfo story) {
        RecentStories recentStories = retrieveRecentStories();
        recentStories.pushStory(story);
        persistRecentStories(recentStories);
    }

    private RecentStories retrieveRecentStories() {
        // When nothing is stored, the text "[]" is parsed instead.
        return new RecentStories(mStore.getString("Ll", "[]"));
    }

    private void persistRecentStories(final RecentStories recentStories) {
        mStore.edit().putString("Ll", recentStories.toString()).apply();
    }

    public void updateStory(final StoryInfo story) {
        RecentStories recentStories = retrieveRecentStories();
        recentStories.updateStory(story);
        persistRecentStories(recentStories);
    }
}
