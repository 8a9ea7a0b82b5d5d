/*
 * Cover page of a story, read by Gson from the image and voice fields. The transient level,
 * length, illustrator and author fields are not in the JSON; Story.getCover copies them from the
 * story on each call. Audio and artwork are exposed as interned Assets built from those URL
 * strings.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;

public class Cover extends PlayablePage {
    String image;
    String voice;

    private transient String storyLevel;
    private transient String storyLength;
    private transient String storyIllustrator;
    private transient String storyAuthor;

    Cover() {
    }

    public String getStoryIllustrator() {
        return storyIllustrator;
    }

    public void setStoryIllustrator(String storyIllustrator) {
        this.storyIllustrator = storyIllustrator;
    }

    public String getStoryAuthor() {
        return storyAuthor;
    }

    public void setStoryAuthor(String storyAuthor) {
        this.storyAuthor = storyAuthor;
    }

    public String getStoryLevel() {
        return storyLevel;
    }

    public void setStoryLevel(String storyLevel) {
        this.storyLevel = storyLevel;
    }

    public String getStoryLength() {
        return storyLength;
    }

    public void setStoryLength(String storyLength) {
        this.storyLength = storyLength;
    }

    public String getImage() {
        return image;
    }

    public String getVoice() {
        return voice;
    }

    @Override
    public boolean hasAudio() {
        return voice != null;
    }

    @Override
    public Asset getAudio() {
        // Does not check voice itself, so callers should test hasAudio first;
        // JSONStoryPage.getAudio returns null in that case instead.
        return Asset.make(voice);
    }

    public Asset getCoverArtwork() {
        return Asset.make(image);
    }
}
