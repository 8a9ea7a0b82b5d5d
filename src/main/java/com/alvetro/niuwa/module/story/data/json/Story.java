/*
 * Full story as read by Gson, adding raw pages and a spread flag to the summary fields. In spread
 * layout, consecutive raw pages are paired into SpreadStoryPage objects, which are built lazily
 * and cached, and the page count halves accordingly. The asset list methods walk the cover and the
 * current page view to collect every artwork and audio file. Source and last-read time are
 * transient values set by callers and not serialized.
 */
package com.alvetro.niuwa.module.story.data.json;

import com.alvetro.niuwa.module.story.data.internal.Asset;
import com.alvetro.niuwa.module.story.data.internal.SourceAttachable;
import com.alvetro.niuwa.module.story.data.internal.SpreadStoryPage;

import java.util.ArrayList;
import java.util.List;

public class Story extends StorySummary implements SourceAttachable {
    private JSONStoryPage[] pages;
    boolean spread_layout;

    private transient SpreadStoryPage[] mSpreadStoryPages;
    private transient String mSource;
    private transient long mLastReadTime;

    public int getStoryPageCount() {
        // Integer division: 7 raw pages in spread layout give 3 spreads, and the seventh page is
        // not paired.
        return pages.length / (spread_layout ? 2 : 1);
    }

    public StoryPage[] getStoryPages() {
        if (!isSpreadLayout()) {
            return pages;
        } else {
            if (mSpreadStoryPages == null) {
                mSpreadStoryPages = makeSpreadStoryPages();
            }

            return mSpreadStoryPages;
        }
    }

    public StoryPage getStoryPage(int i) {
        // Indexes the raw pages array directly, so in spread layout index i is a single page, not
        // the i-th spread.
        return pages[i];
    }

    private SpreadStoryPage[] makeSpreadStoryPages() {
        SpreadStoryPage[] spreadPages = new SpreadStoryPage[getStoryPageCount()];

        for(int i = 0; i < spreadPages.length; i++) {
            spreadPages[i] = new SpreadStoryPage(pages[i*2], pages[(i*2)+1]);
        }

        return spreadPages;
    }

    /**
     * Copies author, illustrator, length and level into the shared cover on every call, because
     * those transient fields are not read from JSON.
     */
    public Cover getCover() {
        cover.setStoryAuthor(author);
        cover.setStoryIllustrator(illustrator);
        cover.setStoryLength(length);
        cover.setStoryLevel(level);
        return cover;
    }

    public boolean isSpreadLayout() {
        return spread_layout;
    }

    public List<Asset> getAllArtwork() {
        List<Asset> allArtwork = new ArrayList<>();
        allArtwork.add(cover.getCoverArtwork());
        // For spreads, the right artwork comes first and then the left, since getArtwork answers
        // from the right page.
        for (StoryPage page : getStoryPages()) {
            allArtwork.add(page.getArtwork());
            if (isSpreadLayout()) {
                allArtwork.add(((SpreadStoryPage) page).getLeftArtwork());
            }
        }

        return allArtwork;
    }

    public List<Asset> getAllAudio() {
        List<Asset> allAudio = new ArrayList<>();

        // Goes through getCover, so the cover metadata is filled in as a side effect; the cover
        // audio is added without a hasAudio check.
        allAudio.add(getCover().getAudio());
        for (StoryPage page : getStoryPages()) {
            if (page.hasAudio()) {
                allAudio.add(page.getAudio());
            }
        }

        return allAudio;
    }

    public List<Asset> getAllAssets() {
        List<Asset> allAssets = new ArrayList<>();
        allAssets.addAll(getAllArtwork());
        // Artwork comes first, then audio. Duplicates are not removed, but equal URLs give the
        // same interned Asset.
        allAssets.addAll(getAllAudio());

        return allAssets;
    }

    @Override
    public String getSource() {
        return mSource;
    }

    @Override
    public void setSource(String source) {
        mSource = source;
    }

    public long getLastReadTime() {
        return mLastReadTime;
    }

    public void setLastReadTime(long currentTimeMillis) {
        mLastReadTime = currentTimeMillis;
    }
}
