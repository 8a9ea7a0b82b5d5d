/*
 * Combines two raw pages into one spread that acts as a single StoryPage. The inherited getters
 * answer from the right page, with separate getters for the left page's artwork, Chinese and text.
 * Audio prefers the right page unless its file is the blank placeholder, and spotlight timing
 * comes from the left page.
 */
package com.alvetro.niuwa.module.story.data.internal;

import android.support.annotation.Nullable;

import com.alvetro.niuwa.module.story.data.json.JSONStoryPage;
import com.alvetro.niuwa.module.story.data.json.StoryPage;

import org.jetbrains.annotations.NotNull;

public class SpreadStoryPage extends StoryPage {
    private final JSONStoryPage mLeft;
    private final JSONStoryPage mRight;

    public SpreadStoryPage(JSONStoryPage left, JSONStoryPage right) {
        mLeft = left;
        mRight = right;
    }

    @Override
    public @NotNull Asset getArtwork() {
        return mRight.getArtwork();
    }

    public @NotNull Asset getLeftArtwork() {
        return mLeft.getArtwork();
    }

    @Override
    public String getChinese() {
        return mRight.getChinese();
    }

    public String getLeftChinese() {
        return mLeft.getChinese();
    }

    @Override
    public String getText() {
        return mRight.getText();
    }

    public @Nullable String getLeftText() {
        return mLeft.getText();
    }

    @Override
    public @Nullable Asset getAudio() {
        Asset rightAudio = mRight.getAudio();

        // a blank right page falls back to the left page's audio, if any
        if (rightAudio != null && rightAudio.getUrl().contains("0-blank.mp3")) {
            Asset leftAudio = mLeft.getAudio();
            if (leftAudio != null) {
                return leftAudio;
            }
        }

        return rightAudio;
    }

    @Override
    public boolean hasAudio() {
        // Based only on the right page; with no right voice, getAudio also returns null, since the
        // left fallback needs a blank right asset.
        return mRight.hasAudio();
    }

    @Override
    public @NotNull SpotlightInstruction[] getSpotlightInstructions() {
        // Timing steps come from the left page, while text and audio come from the right.
        return mLeft.getSpotlightInstructions();
    }
}
