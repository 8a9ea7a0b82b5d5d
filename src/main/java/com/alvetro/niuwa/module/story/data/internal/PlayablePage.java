/*
 * Base for pages that may carry a voice-over; getAudio may return null, so callers check hasAudio
 * first.
 */
package com.alvetro.niuwa.module.story.data.internal;

import org.jetbrains.annotations.Nullable;

public abstract class PlayablePage extends Page {
    public abstract boolean hasAudio();
    public abstract @Nullable Asset getAudio();
}
