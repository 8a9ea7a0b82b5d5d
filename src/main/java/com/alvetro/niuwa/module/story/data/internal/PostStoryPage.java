/*
 * A page holding only a reference to a Story, which getStory hands back unchanged.
 */
package com.alvetro.niuwa.module.story.data.internal;

import com.alvetro.niuwa.module.story.data.json.Story;

public class PostStoryPage extends Page {
    private Story mStory;

    public PostStoryPage(Story story) {
        mStory = story;
    }


    public Story getStory() {
        return mStory;
    }
}
