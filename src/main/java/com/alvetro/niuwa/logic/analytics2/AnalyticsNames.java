/*
 * Holds the string constants used as analytics event, tab and page names, grouped into three
 * nested interfaces so callers write names such as AnalyticsNames.EventNames.POST. Fields declared
 * in an interface are implicitly public static final, so each constant is a compile-time string
 * that callers inline into their own code. Changing a value changes the text every caller passes
 * on, while renaming a constant only touches source.
 */
package com.alvetro.niuwa.logic.analytics2;

public class AnalyticsNames {


    // Event names
    public interface EventNames {
        /**
         * The values mix spaces, underscores and a slash, so compare against these constants
         * rather than against retyped text.
         */
        String CLICKS_ON_SIGN_IN_UP_VIEW = "Clicks on Sign In_Up View";
        String COMMUNITY_HOME_VIEW = "Community Home View";
        String LISTEN_DURATION = "Listen Duration";
        String LISTEN_DURATION_NEW = "Listen Duration New";
        String LISTEN_VIEW = "Listen View";
        String NOTIFICATION_VIEW = "Notification View";
        String OTHER_VIEW = "Other View";
        String POST = "Post";
        String POST_DETAIL_VIEW = "Post Detail View";
        String PROGRESS_VIEW = "Progress View";
        String REPLY = "Reply";
        String SIGN_IN = "Sign In";
        String SIGN_IN_UP_VIEW = "Sign In_Up View";
        String SIGN_UP = "Sign Up";
        String SKIP = "Skip";
        String START_VIEW = "Start View";
        String TOOL_VIEW = "Tool View";
        String WATCH_DURATION = "Watch Duration";
        String WATCH_VIEW = "Watch View";
        String ROOM_CLICKS = "Room Clicks";
        String VIEW_POST = "View Post";
        String POSTING_VIEW = "Posting View";
        String WATCH = "Watch";
        String LISTEN = "Listen";
        String PLAYLIST_VIEW = "Playlist View";
        String PLAYLIST_CLICK = "Playlist Click";
        String PROMOTION_CLICK = "Promotion_Click";
        String BIRTHDAY = "Birthday";
        String SHARE_DIALOG_WITH_BABY = "Share Dialog with Baby";
        String SHARE_DIALOG_CLICK = "Share Dialog Click";
        String HOME_BANNER_CLICK = "Home Banner Click";
        String HOME_TOOL_CLICK = "Home Tool Click";
        String HOME_DAILY_REC_CLICK = "Home Daily Rec Click";
        String LOCK = "Lock";
        String WATCH_CONTROL = "Watch Control";
        String LANDING_VIEW = "Landing View";
        String LANDING_BUTTON_CLICK = "Lading Button Click";
        String SEARCH_CLICK = "Search Click";
        String DELETE_TOPIC_REPLY = "Delete Topic/Reply";
        String FILTER_TOPIC = "Filter Topic";
        String PROFILE_PICTURE_CLICK = "Profile Picture Click";
        String PERSONAL_POST_CLICK = "Personal Post Click";
    }

    /**
     * Tab names. POST and REPLY here hold the same strings as EventNames.POST and
     * EventNames.REPLY, so only the qualifying interface tells the two apart in code.
     */
    public interface TabNames {
        String PROGRESS = "Progress";
        String MY_POSTS = "MyPosts";
        String POST = "Post";
        String REPLY = "Reply";
        String LIKE = "Like";
        String OTHER = "Other";
        String SAVE = "Save";
    }

    /**
     * Page names are kept in their own interface so that a page constant is not picked up in place
     * of a tab or event constant.
     */
    public interface PageNames {
        String TOOLS_PAGE = "Tools page";
        String COMMUNITY_PAGE = "Community page";
        String OTHER_PAGE = "Other page";
    }

}
