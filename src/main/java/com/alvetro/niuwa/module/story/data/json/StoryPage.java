package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;

import org.b.a.d;
import org.b.a.e;

/**
 * Shared by JSONStoryPage and SpreadStoryPage, so Story can hand out either kind through one array
 * type.
 */
public abstract class StoryPage extends PlayablePage {
    public abstract String getChinese();
    public abstract @e String getText();
    public abstract @d Asset getArtwork();
    public abstract @d SpotlightInstruction[] getSpotlightInstructions();
}
