/*
 * Story fields shared by listings and full stories, read by Gson into the package-private fields.
 * Equality and hashing use only _id, so two summaries with the same id are equal whatever their
 * other fields, and _id must be non-null for either call. Cover art is exposed both as an interned
 * Asset and as the raw image URL.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

public class StorySummary implements StoryInfo {
    String _id;
    @NotNull
    Cover cover;
    @Nullable
    String title;
    String author;
    String illustrator;
    @Nullable
    String length;
    @Nullable
    String level;
    @Nullable
    boolean published = true;

    @Nullable
    private transient DateTime mPublishedTime;

    @Nullable
    public String getLength() {
        return length;
    }

    public String getIllustrator() {
        return illustrator;
    }

    public String getAuthor() {
        return author;
    }

    @Override
    public String get_id() {
        return _id;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public char getFAZLevel() {
        // Returns '#' in every case; level is not mapped to a letter here.
        char faz = '#';
        if (level == null) {

        }

        return faz;
    }

    @Override
    public Asset getThumb() {
        // No thumbnail asset is provided; callers get null.
        return null;
    }

    @Override
    public boolean isNew() {
        return true;
    }

    public String getReadingLevel() {
        return level;
    }

    public boolean isPublished() {
        return published;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StorySummary)) return false;

        StorySummary that = (StorySummary) o;

        return _id.equals(that._id);
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }

    public Asset getCoverArtwork() {
        return Asset.make(cover.image);
    }

    public String getCoverThumbUrl() {
        return cover.image;
    }
}
