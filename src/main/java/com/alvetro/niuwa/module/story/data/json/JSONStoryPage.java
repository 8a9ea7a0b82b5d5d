/*
 * One page as read by Gson: text in two forms, background and voice URLs, and a space-separated
 * timestamp string of spotlight steps. Artwork and audio are exposed as interned Assets. The
 * timestamp is parsed on first request into a chained SpotlightInstruction array and cached in a
 * transient field that Gson does not touch.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;

import org.jetbrains.annotations.NotNull;

public class JSONStoryPage extends StoryPage {
    private String _id;

    private String chinese;
    private String text;
    private String background;
    private String voice;
    private String timestamp;

    private transient SpotlightInstruction[] mSpotlightInstructions;

    @Override
    public String getChinese() {
        return chinese;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Asset getArtwork() {
        return Asset.make(background);
    }

    @Override
    public boolean hasAudio() {
        return voice != null;
    }

    @Override
    public Asset getAudio() {
        // Returns null when there is no voice, which SpreadStoryPage.getAudio checks before trying
        // its blank-file fallback.
        return hasAudio() ? Asset.make(voice) : null;
    }

    @Override
    public @NotNull SpotlightInstruction[] getSpotlightInstructions() {
        // Parsed once and then reused. A missing timestamp gives an empty array; for example,
        // 1500:3:4 2000:5:2 gives two steps, the second starting where the first ends.
        if (mSpotlightInstructions == null) {
            if (timestamp == null) {
                mSpotlightInstructions = new SpotlightInstruction[0];
            } else {
                String[] parts = timestamp.split(" ");
                mSpotlightInstructions = new SpotlightInstruction[parts.length];
                SpotlightInstruction prev = null;

                for (int i = 0; i < parts.length; i++) {
                    mSpotlightInstructions[i] = new SpotlightInstruction(parts[i], prev);
                    prev = mSpotlightInstructions[i];
                }
            }
        }

        return mSpotlightInstructions;
    }

}
