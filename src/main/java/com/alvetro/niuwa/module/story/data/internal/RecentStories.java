/*
 * Keeps a most-recent-first list of at most ten stories and converts it to and from a JSON array
 * with Gson. pushStory moves a story to the front or adds it there and trims the tail, and
 * updateStory refreshes matching entries in place without reordering. toString produces the JSON
 * that the String constructor reads back.
 */
package com.alvetro.niuwa.module.story.data.internal;

import com.google.gson.Gson;
import com.alvetro.niuwa.module.story.data.json.StoryInfoBlob;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;

public class RecentStories {
    private static final int RECENT_STORY_COUNT = 10;
    private @NotNull LinkedList<StoryInfoBlob> mStories;

    public RecentStories() {
        this("[]");
    }

    public RecentStories(String recentStories) {
        mStories = new LinkedList<>();

        Gson gson = new Gson();

        StoryInfoBlob[] allStories = gson.fromJson(recentStories, StoryInfoBlob[].class);
        if(allStories != null) { // gson may return null
            Collections.addAll(mStories, allStories);
        }
    }

    @Override
    public String toString() {
        JSONArray toRet = new JSONArray();
        Gson gson = new Gson();

        return gson.toJson(mStories.toArray(new StoryInfoBlob[mStories.size()]), StoryInfoBlob[].class);
    }

    /**
     * Matches by get_id, so a story already in the list is moved rather than duplicated. For
     * example, pushing the story at position 5 of 10 leaves ten entries with it first, while
     * pushing a new story makes eleven entries and the oldest is dropped.
     */
    public void pushStory(StoryInfo story) {
        StoryInfoBlob preExistingStory = null;

        for (StoryInfoBlob existingStory : mStories) {
            if (existingStory.get_id().equals(story.get_id())) {
                preExistingStory = existingStory;
                break;
            }
        }

        if (preExistingStory != null) {
            mStories.remove(preExistingStory);
        }

        mStories.addFirst(StoryInfoBlob.make(story));

        while (mStories.size() > RECENT_STORY_COUNT) {
            mStories.removeLast();
        }
    }

    public void updateStory(StoryInfo story) {
        for (StoryInfoBlob existingStory : mStories) {
            if(existingStory.get_id().equals(story.get_id())) {
                existingStory.update(story);
            }
        }
    }

    public List<StoryInfo> getStories() {
        return new ArrayList<StoryInfo>(mStories);
    }
}
