/*
 * Contract for a readable page: text and Chinese text, artwork, and spotlight timing steps, on top
 * of PlayablePage's audio methods. JSONStoryPage implements it for one page and SpreadStoryPage
 * for a pair.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.PlayablePage;
import com.alvetro.niuwa.module.story.data.internal.SpotlightInstruction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class StoryPage extends PlayablePage {
    public abstract String getChinese();
    public abstract @Nullable String getText();
    public abstract @NotNull Asset getArtwork();
    public abstract @NotNull SpotlightInstruction[] getSpotlightInstructions();
}
