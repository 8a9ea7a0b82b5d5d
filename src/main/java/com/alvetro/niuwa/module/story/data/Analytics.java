/*
 * Turns app events such as app open and install, story selection, reading progress, the freemium
 * reminder, the enjoying prompt and sharing into an event name with a Properties set of key/value
 * pairs, all through the single eagerly created INSTANCE. Each public method builds its Properties
 * with chained put calls and passes them to the private track, which counts the event in
 * mEventsTracked. Properties wraps a JSONObject, writes "-" for null strings and null enum values,
 * and turns enums into text through Propertyable.toPropertyValue.
 */
package com.alvetro.niuwa.module.story.data;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.data.json.StorySummary;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

public final class Analytics {

    private static final String TAG = "Analytics";
    public static boolean SHOW_TOAST = false;
    @NotNull
    public static Analytics INSTANCE = new Analytics();

    private MyApplication mApplication;
    /**
     * Counts calls to the private track; each public tracking method adds one, and a FAVORITES
     * story selection adds two.
     */
    private int mEventsTracked;

    private Analytics() {
        // Private constructor. Singleton!
    }

    public void init(MyApplication application) {
        mApplication = application;
    }

    public void flush() {
        /* noop */
    }

    private void track(String name) {
        // Events with no extra data still go through the two-argument track, with an empty
        // Properties.
        track(name, new Properties());
    }

    private void track(String name, Properties properties) {
      mEventsTracked++;
    }

    public void updateSessionCounts(int sessionCount, int sessionCountToday) {
    }

    public void trackAppOpened() {
        if (mEventsTracked > 0) {
        }

        track("App Opened");
    }

    public void trackAppInstalled() {
        track("App Installed");
    }

    public void trackStorySelected(String storyId, @Nullable String title, StorySelectLocation location, @Nullable String land) {
        // A null title or land is stored as "-", and location is written through toPropertyValue,
        // so SEARCH is sent as "search".
        track("Story selected", new Properties()
                .put("story_id", storyId)
                .put("title", title)
                .put("select_location", location)
                .put("land", land));

        // send a separate event as well for story selection from Favorites
        if (location == StorySelectLocation.FAVORITES) {
            // This second event carries only the id and title, not the location or land.
            track("Clicked on Favorited book", new Properties()
                    .put("story_id", storyId)
                    .put("title", title));
        }
    }

    public void trackReadStart(StorySummary story) {
        track("Read - Start", new Properties()
                .put("story_id", story.get_id())
                .put("title", story.getTitle())
                .put("az_level", story.getFAZLevel()));
    }

    public void trackChooseReadToMeType(StorySummary story, ReadingExperienceManager.ReadingMode rtmType) {
        track("Read - Choose Read To Me type", new Properties()
                .put("story_id", story.get_id())
                .put("title", story.getTitle())
                .put("az_level", story.getFAZLevel())
                .put("read_to_me_type", rtmType));
    }


    public void trackReadMidpoint(StorySummary story) {
        track("Read - Midpoint", new Properties()
                .put("story_id", story.get_id())
                .put("title", story.getTitle())
                .put("az_level", story.getFAZLevel()));
    }

    public void trackReadFinish(StorySummary story) {
        track("Read - Finish", new Properties()
                .put("story_id", story.get_id())
                .put("title", story.getTitle())
                .put("az_level", story.getFAZLevel()));
    }

    public void trackReadStoryExit(StorySummary story, int percentage) {
        track("Read - Story exit", new Properties()
                .put("story_id", story.get_id())
                .put("title", story.getTitle())
                .put("az_level", story.getFAZLevel())
                .put("percentage", percentage));
    }

    public void trackViewedFreemiumReminder() {
        track("Viewed freemium reminder");
    }

    public void trackClosedFreemiumReminder() {
        track("Closed freemium reminder");
    }

    public void trackViewedBookshelf(String land) {
        track("Viewed bookshelf", new Properties()
                .put("land", land));
    }

    public void trackEnjoyingClosed() {
        track("EF - Closed");
    }

    public void trackEnjoyingLoveItTapped() {
        track("EF - Love It Tapped");
    }

    public void trackEnjoyingOkayTapped() {
        track("EF - Okay Tapped");
    }

    public void trackEnjoyingNoTapped() {
        track("EF - No Tapped");
    }

    public void trackEnjoyingContactUsTapped() {
        track("EF - Contact Us Tapped");
    }

    public void trackEnjoyingRateTapped() {
        track("EF - Rate Tapped");
    }

    public void trackShareStarted(ShareType shareType, @Nullable StorySummary story, int percentage) {
        Properties p = new Properties()
                .put("share_type", shareType);
        // With a null story only share_type is recorded and percentage is dropped, so a share of
        // the whole app can pass any percentage.
        if (story != null) {
            p.put("story_id", story.get_id())
                    .put("title", story.getTitle())
                    .put("az_level", story.getFAZLevel())
                    .put("percentage", percentage);
        }
        track("Share - Started", p);
    }

    public void trackSharePassedParentalGate(ShareType shareType, @Nullable StorySummary story, int percentage) {
        Properties p = new Properties()
                .put("share_type", shareType);
        if (story != null) {
            p.put("story_id", story.get_id())
                    .put("title", story.getTitle())
                    .put("az_level", story.getFAZLevel())
                    .put("percentage", percentage);
        }
        track("Share - Passed Parental Gate", p);
    }

    /**
     * Chainable builder: every put returns this so calls can be strung together, and as an inner
     * class it is only created inside an Analytics instance.
     */
    private class Properties {
        private JSONObject json = new JSONObject();

        public Properties put(String p, @Nullable String value) {
            try {
                // A null value becomes "-" so the key is still present in the event.
                json.put(p, value == null ? "-" : value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Properties put(String p, int value) {
            try {
                json.put(p, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Properties put(String p, char value) {
            try {
                // A char is stored as a one-character string, so 'B' becomes "B".
                json.put(p, Character.toString(value));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Properties put(String p, long value) {
            try {
                json.put(p, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Properties put(String p, boolean value) {
            try {
                json.put(p, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public Properties put(String p, Propertyable value) {
            // A null enum becomes "-"; otherwise the mapped text goes through the String overload,
            // which also turns a null result into "-".
            return put(p, value == null ? "-" : value.toPropertyValue());
        }
    }

    public static enum StorySelectLocation implements Propertyable {
        FARFOODLE,
        LAND,
        EOB_RECOMMENDED,
        FAVORITES,
        FEATURED,
        SPOTLIGHT,
        URL,
        SEARCH,
        RECENT,
        NOTIFICATION,
        ONEBOOK_HOME;

        // RECENT maps to a section label; the others use the lowercased name with spaces
        @Override
        public String toPropertyValue() {
            if (this == RECENT) {
                return "homepage section - Recently Read";
            } else {
                // For example EOB_RECOMMENDED becomes "eob recommended" and ONEBOOK_HOME becomes
                // "onebook home"; Locale.US keeps the lowercasing the same whatever the device
                // locale.
                return toString().toLowerCase(Locale.US).replace("_", " ");
            }
        }
    }

    /**
     * Lets enums choose the text written into event properties; put(String, Propertyable) calls
     * it.
     */
    public static interface Propertyable {
        String toPropertyValue();
    }

    public static enum ShareType implements Propertyable {
        APP,
        BOOK;

        @Override
        public String toPropertyValue() {
            // Neither constant has an underscore, so BOOK gives "book" and APP gives "app".
            return toString().toLowerCase(Locale.US).replace("_", " ");
        }
    }
}
