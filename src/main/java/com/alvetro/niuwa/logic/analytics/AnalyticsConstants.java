/*
 * Groups the fixed analytics strings into nested interfaces by role: categories, sources, actions,
 * user property keys, event parameters and event names. Every member is an interface field, so
 * each is implicitly public, static and final. As a compile-time String constant, each value is
 * copied into every class that reads it, so a changed value only takes effect once those callers
 * are recompiled. Nothing here holds state or runs code, and values are not unique within a group
 * or across groups.
 */
package com.alvetro.niuwa.logic.analytics;

/**
 * The outer interface declares no constants of its own; a class that implements it can reach the
 * nested interfaces by their simple names, because member types are inherited.
 */
public interface AnalyticsConstants {

    /**
     * Category.MEMBER holds the same text as Property.MEMBER, so once a string is recorded it no
     * longer shows which of the two constants produced it.
     */
    interface Category {
        String MC = "MC";
        String PHONICS = "Phonics";
        String MEMBER = "Member";
    }

    /**
     * AUDIO is all lower case while the other sources start with a capital, and Source.LISTEN has
     * the same text as Property.LISTEN; code that matches these strings by hand has to copy the
     * case exactly.
     */
    interface Source {
        String AUDIO = "audio";
        String TV = "TV";
        String LISTEN = "Listen";
        String UPGRADE = "Upgrade";
        String CHANGE = "Change";
    }

    /**
     * Action values follow no single style: some are lower case with spaces, such as "read
     * complete", and others are title case, such as "Check In". Compare against the constants
     * rather than retyped text, because String equality is exact.
     */
    interface Action {
        String READ = "read";
        String READ_COMPLETE = "read complete";
        String LISTEN = "listen";
        String WATCH = "watch";
        String LESSON_COMPLETE = "lesson complete";
        String UNIT_COMPLETE = "unit complete";
        String LESSON = "lesson";
        String POST = "post";
        String WEI_LESSON = "wei lesson";
        String CHECK_IN = "Check In";
        String REVIEW = "Review";
        String LESSON_REPORT = "lesson report";
        String SUB_LESSON_REPEAT = "Sub Lesson Repeat";
        /**
         * This value differs from LESSON_COMPLETE above only in capitals, and its text equals
         * Event.LESSON_COMPLETE and Property.LESSON_COMPLETE, so those three constants are
         * interchangeable wherever only the string is compared.
         */
        String LESSON_COMPLETE_TITLE = "Lesson Complete";
        String PRESENT_SHARE = "Present Share";
        String POST_SIGN_IN = "Post Sign In";

    }

    /**
     * Most property keys are title-case words separated by spaces. The exceptions are AB_TEST,
     * which has no space, BUY_WECHAT_CLASS and APK_CHANNEL, which are lower case, and
     * TEST_PLAN_DAILY_SENTENCE_ENTRY, which joins words with an underscore. A key string passed to
     * AnalyticsTracker.setProperty reaches Amplitude unchanged.
     */
    interface Property {
        String REFERRAL = "Referral";
        String REFERRER = "Referrer";

        String PUSH_TYPE = "Push Type";
        String DIGITAL_PRODUCT_PURCHASED = "Digital Product Purchased";
        String DIGITAL_TOTAL_SPENT = "Digital Total Spent"; // Total Spent on Digital Products
        String TOTAL_CHECK_INS = "Total Check Ins";
        String CONSECUTIVE_CHECK_INS = "Consecutive Check Ins";
        /**
         * "ABtest" is a different string from Param.AB_TEST, which is "AB Test", so the two
         * constants name separate keys.
         */
        String AB_TEST = "ABtest";
        String MEMBER_CHOSEN = "Member Chosen";
        String MEMBER = "Member";
        String START_APK_CHANNEL = "Start Apk Channel";
        /**
         * The apostrophe here is the typographic opening quote ‘, not the ASCII one. Text typed
         * with a plain apostrophe will not equal this value, and the same character appears in
         * Event.BEGINNERS_GUIDE_VIEW and Event.BEGINNERS_GUIDE_EXIT.
         */
        String BEGINNER_GUIDE = "Beginner‘s Guide";
        String MONEY_SIGN = "Money Sign";
        String LISTEN_FREE_SIGN = "Listen Free Sign";
        String LISTEN_GUIDE = "Listen Guide";
        String BUY_WECHAT_CLASS = "buywechatclass";
        String TEST_PLAN_DAILY_SENTENCE_ENTRY = "TestPlan_DailySentenceEntry";
        String USERNAME = "Username";
        String ACCOUNT_CREATED = "Account Created";
        String DEFAULT_BABY_AGE = "Default Baby Age";
        String PUSH_PERMISSION = "Push Permission";
        String CITY = "City";
        String ACCOUNT = "Account";
        String BABY_COUNT = "Baby Count";
        String LISTEN = "Listen";
        String WATCH = "Watch";
        String LESSON_COMPLETE = "Lesson Complete";
        String REPLY = "Reply";
        String POST = "Post";
        String POST_VIEW = "Post View";
        String VOCAB = "Vocab";
        String CLASS = "Class";
        String CLASS_MESSAGE = "Class Message";
        String FAV_AUDIO = "Fav Audio";
        String FAV_VIDEO = "Fav Video";
        String SHARE = "Share";
        String PROFILE_PICTURE = "Profile Picture";
        String BACK_PICTURE = "Back Picture";
        String SIGNATURE = "Signature";
        String DEFAULT_BABY_BIRTHDAY = "Default Baby Birthday";
        /**
         * This key and START_APK_CHANNEL are two distinct strings that differ in more than case,
         * so they never collide.
         */
        String APK_CHANNEL = "apk channel";
        String MOBILE = "Mobile"; // phone number
        String MONEY = "Money";
    }

    /**
     * Parameter keys go into the property maps that AnalyticsTracker turns into JSON. Several keys
     * here differ only in case, spacing or an underscore, yet each still counts as a separate JSON
     * key because key matching is exact.
     */
    interface Param {
        String SOURCE = "Source";
        String UNIT_ID = "Unit ID";
        String STATE = "State";
        String UNIT_COMPLETE = "Unit Complete";
        /**
         * SCORE is lower-case "score", while SCORE_TITLE below is "Score"; the two are separate
         * keys in a JSON object.
         */
        String SCORE = "score";
        String ONBOARDING = "onboarding";
        String WRITE = "write";
        String XM = "XM";
        String JPUSH = "Jpush";
        String LESSON_TYPE = "Lesson Type";
        String CATEGORY = "Category";
        String VOL = "Vol";
        String TOP = "Top";
        String SOURCE_ID = "Source ID";
        /**
         * The same text is also defined as Event.SOURCE_CATEGORY.
         */
        String SOURCE_CATEGORY = "Source Category";
        String SOURCE_URL = "Source URL";
        String CHANNEL = "Channel";
        String LEAVE_BLOCK = "leave-block";
        String BLOCK = "block";
        /**
         * ITEM_ID is "Item_id" with an underscore, while ITEMID is "Itemid", so a map holding both
         * sends two separate keys.
         */
        String ITEM_ID = "Item_id";
        String SCORE_TITLE = "Score";
        String WIDGET_ID = "WidgetID";
        String SUCCESS = "success";
        /**
         * The spaced form "AB Test" is distinct from Property.AB_TEST, which is "ABtest".
         */
        String AB_TEST = "AB Test";
        String ONE_V_ONE_ID = "1v1ID";
        String LESSON_ID = "LessonID";
        String POSITION = "Position";
        String SECTION_SCORE = "Section Score";
        String REAL_SECTION_SCORE = "Real Section Score";
        String COUNT = "Count";
        String PARENTS_SCORE = "Parents Score";
        String BUTTON = "BUTTON";
        String SUBLESSON = "Sublesson";
        String ASSIST = "Assist";
        String ITEMID = "Itemid";
        String PLATFORM = "Platform";
        String TYPE = "Type";
        String AGE = "Age";
        String GENDER = "Gender";
        String ID = "ID";
        String URL = "URL";
        String NAME = "Name";
        String VALUE = "Value";
        String ROOM = "Room";
        /**
         * The same text is also defined as Property.CLASS.
         */
        String CLASS = "Class";
        String RESULT = "Result";
        String VIEW = "View";
        String TITLE = "Title";
        /**
         * WITH_PHOTO is camel case, while WITH_PHOTO_LABEL is "With Photo" with a space, so the
         * two are separate keys.
         */
        String WITH_PHOTO = "withPhoto";
        String WITH_AUDIO = "withAudio";
        String IS_TOP = "isTop";
        String TAG = "Tag";
        String IS_NEW = "isNew";
        String WITH_DESC = "withDesc";
        String SIZE = "Size";
        String IS_SELECT = "isSelect";
        String RSP_CODE = "rspCode";
        String CAN_SKIP = "CanSkip";
        String TIME = "Time";
        String WITH_PHOTO_LABEL = "With Photo";
        String STEP = "Step";
    }

    /**
     * Event names are passed by AnalyticsTracker.trackEvent straight to Amplitude's logEvent. Two
     * constants with equal text are therefore recorded as the same event, whichever one a caller
     * used.
     */
    interface Event {
        String WATCH_SEARCH_VIEW = "Watch Search View";
        String WATCH_SEARCH = "Watch Search";
        String CHANNEL_LIST_VIEW = "Channel List View";
        String CHANNEL_SELECT = "Channel Select";
        String WATCH_TIME_CONTROL = "Watch Time Control";
        String WATCH_CHILD_LOCK = "Watch Child Lock";
        String VOCAB_VIEW = "Vocab View";
        String VOCAB_LIST_VIEW = "Vocab List View";
        String VOCAB_LIST_SELECT = "Vocab List Select";
        String PROGRESS_VIEW = "Progress View";
        String BANNER_CLICK = "Banner Click";
        String LESSON_LIST_VIEW = "Lesson List View";
        String LESSON_VIEW = "Lesson View";
        String SUB_LESSON_VIEW = "Sub Lesson View";
        String SUB_LESSON_COMPLETE = "Sub Lesson Complete";
        /**
         * This text equals Property.LESSON_COMPLETE and Action.LESSON_COMPLETE_TITLE.
         */
        String LESSON_COMPLETE = "Lesson Complete";
        String LESSON_SHARE_DIALOG = "Lesson Share Dialog";
        String LESSON_REPORT_VIEW = "Lesson Report View";
        String LESSON_REPORT_SHARE_DIALOG = "Lesson Report Share Dialog";
        String LESSON_DISCUSSION_VIEW = "Lesson Discussion View";
        String FORUM_VIEW = "Forum View";
        String FORUM_ACTION = "Forum Action";
        String FORUM_SEARCH_VIEW = "Forum Search View";
        String FORUM_SEARCH = "Forum Search";
        String POST_DETAIL_VIEW = "Post Detail View";
        String POST_REPLY = "Post Reply";

        String APP_OPEN = "App Open";
        String REVIEW_ACTION = "Review Action";
        String SHARE_CLICK = "Share Click";
        String SHARE_SUCCESS = "Share Success";
        String READ_ACT = "Read Act";
        String SIGN_IN_VIEW = "Sign In View";
        String SAVE_PERSONAL_INFO = "Save Personal Info";
        String MOBILE_SIGN_UP_VIEW = "Mobile Sign Up View";
        String MOBILE_VERIFY_VIEW = "Mobile Verify View";
        String MOBILE_REPLACE = "Mobile Replace";
        String PASSWORD_RESET = "Password Reset";
        String MOBILE_ADD = "Mobile Add";
        String FORGOT_PASSWORD = "Forgot Password";
        String ADD_PERSONAL_INFO_VIEW = "Add Personal Info View";
        String SUB_LESSON_EXIT = "Sub Lesson Exit";
        String LISTEN_TIME_CONTROL = "Listen Time Control";
        String ANNOUNCEMENT_DIALOG = "Announcement Dialog";
        String ANNOUNCEMENT_DIALOG_CLICK = "Announcement Dialog Click";
        String POST_FAV_SHARE_DIALOG = "Post Fav Share Dialog";
        String LOCK_SHARE_DIALOG = "Lock Share Dialog";
        String GUA_MONEY_VIEW = "Gua Money View";
        String EARN_GUA_MONEY_VIEW = "Earn Gua Money View";
        String STORE_VIEW = "Store View";
        String MY_STORE_VIEW = "My Store View";
        String SCAN_VIEW = "Scan View";
        String SCAN_SUCCESS = "Scan Success";
        String BABY_NICKNAME_VIEW = "Baby Nickname View";
        String POST_LIKE = "Post Like";
        String POST_BOOKMARK = "Post Bookmark";
        String POST_SHARE_DIALOG = "Post Share Dialog";
        String POST_ACTION = "Post Action";
        String POST_COMPOSE_VIEW = "Post Compose View";
        String POST_PUBLISH = "Post Publish";
        String CLASS_INFO_VIEW = "Class Info View";
        String CLASS_SEARCH_VIEW = "Class Search View";
        String CLASS_SEARCH = "Class Search";
        String CLASS_CREATE_CLICK = "Class Create Click";
        String CLASS_CREATE_VIEW = "Class Create View";
        String CLASS_CREATE = "Class Create";
        String CLASS_JOIN = "Class Join";
        String CLASS_LEAVE = "Class Leave";
        String CLASS_DETAIL_VIEW = "Class Detail View";
        /**
         * The same text is also defined as Property.CLASS_MESSAGE.
         */
        String CLASS_MESSAGE = "Class Message";
        String CLASS_TODAY_PROGRESS_VIEW = "Class Today Progress View";
        String CLASS_DETAIL_PROGRESS_VIEW = "Class Detail Progress View";
        String CLASS_SETTING = "Class Setting";
        String PROFILE_VIEW = "Profile View";
        String NOTIFICATION_VIEW = "Notification View";
        /**
         * The same text is also defined as Property.POST_VIEW.
         */
        String POST_VIEW = "Post View";
        String SETTING_VIEW = "Setting View";
        String PERSONAL_INFO_VIEW = "Personal Info View";
        String SETTING_ACTION = "Setting Action";
        String REVIEW_DIALOG = "Review Dialog";
        String PUSH_OPEN = "Push Open";
        String MEMORY_CLEAN = "Memory Clean";
        String CONNECTION_ERROR_DIALOG = "Connection Error Dialog";
        String POST_LIST_VIEW = "Post List View";
        String LESSON_CATEGORY_VIEW = "Lesson Category View";
        String LESSON_CLICK = "Lesson Click";
        String ITEM_PURCHASE_VIEW = "Item Purchase View";
        String ITEM_PURCHASE_CLICK = "Item Purchase Click";
        String LESSON_PURCHASE_SUCCESS = "Lesson Purchase Success";
        String ITEM_PURCHASE_SUCCESS = "Item Purchase Success";
        String LESSON_DOWNLOAD_SUCCESS = "Lesson Download Success";
        String LESSON_PURCHASE_LIST_VIEW = "Lesson Purchase List View";
        String ITEM_ORDER_VIEW = "Item Order View";
        String USER_ADDRESS_VIEW = "User Address View";
        String WUMINLAN_UNLOCK_VIEW = "Wuminlan Unlock View";
        String WUMINLAN_UNLOCK_SUCCESS = "Wuminlan Unlock Success";
        String NOTIFICATION_CLICK = "Notification Click";
        String ORDER_LIST_VIEW = "Order List View";
        String ORDER_DETAIL_VIEW = "Order Detail View";
        String WEI_XIN_CONNECTED_DIALOG = "Wei Xin Connected Dialog";
        String LESSON_UNLOCK_INSTRUCTION_DIALOG = "Lesson Unlock Instruction Dialog";
        String WEI_XIN_UNLOCK_SUCCESS = "Wei Xin Unlock Success";
        String LESSON_BANNER_CLICK = "Lesson Banner Click";
        String WEI_XIN_CONNECTED_SUCCESS = "Wei Xin Connected Success";
        String RECOMMENDED_DIALOG = "Recommended Dialog";
        String RECOMMENDED_DIALOG_CLICK = "Recommended Dialog Click";
        String SOURCE_CATEGORY = "Source Category";
        String EXPLORE_VIEW = "Explore View";
        String FORUM_LIST_VIEW = "Forum List View";
        String TOOL_VIEW = "Tool View";
        String RESTORATION_CLICK = "Restoration Click";
        String READ_LIST_VIEW = "Read List View";
        String READ_VIEW = "Read View";
        String READ_COMPLETE = "Read Complete";
        String READ_SHARE_DIALOG = "Read Share Dialog";
        String UNIT_INSTRUCTION_VIEW = "Unit Instruction View";
        String ITEM_CLICK = "Item Click";
        String POST_CLICK = "Post Click";
        String BABY_AGE_VIEW = "Baby Age View";
        String PASSWORD_VIEW = "Password View";
        String MOBLIE_EXIST_DIALOG = "Moblie Exist Dialog";
        String MOBLIE_EXIST_CLICK = "Moblie Exist Click";
        /**
         * ADD is a single lower-case word, unlike the title-case event names around it.
         */
        String ADD = "add";
        String EDIT_BABY_VIEW = "Edit Baby View";
        String UNIT_SHARE_DIALOG = "Unit Share Dialog";
        String CIRCLE = "Circle";
        String FRIEND = "Friend";
        String TOOL_BUTTON_CLICK = "Tool Button Click";
        String READ_ENDING_VIEW = "Read Ending View";
        String REPLAY_CLICK = "Replay Click";

        /**
         * The same text is also defined as Param.UNIT_COMPLETE.
         */
        String UNIT_COMPLETE = "Unit Complete";
        String SPEAKING_SCORES = "Speaking Scores";
        String WEI_LESSON_SHARE_DIALOG = "Wei Lesson Share Dialog";
        String APP_CLOSE = "App Close";
        String TREASURE_CLICK = "Treasure Click";
        String BEGINNERS_GUIDE_VIEW = "Beginner‘s Guide View";
        /**
         * This value uses the closing quote ’, while BEGINNERS_GUIDE_VIEW and BEGINNERS_GUIDE_EXIT
         * use the opening quote ‘. The three strings therefore do not share one spelling of the
         * shared word, and none of them uses an ASCII apostrophe.
         */
        String BEGINNERS_GUIDE_COMPLETE = "Beginner’s Guide Complete";
        String BEGINNERS_GUIDE_EXIT = "Beginner‘s Guide Exit";
        String WECHAT_SIGN_UP_VIEW = "Wechat Sign Up View";
        String REVIEW_VIEW = "Review View";
        String REVIEW_COMPLETE = "Review Complete";
        String LISTEN_GUIDE_VIEW = "Listen Guide View";
        String REVIEW_CLICK = "Review Click";
        String REVIEW_EXIT = "Review Exit";
        String LISTEN_ROADMAP_CLICK = "Listen Roadmap Click";
        String SONG_COMPLETE = "Song Complete";
        String DOWNLOAD_FAIL = "Download Fail";
        String PLAYER_EXIT = "Player Exit";
        String SUBLESSON_CLICK = "Sublesson Click";
        /**
         * The value is lower case, while most click events, such as SUBLESSON_CLICK, use title
         * case.
         */
        String AUDIO_CLICK = "audio click";
        String WATCH_COMPLETE = "Watch Complete";
        String WATCH_EXIT = "Watch Exit";
        String GUAVATAR_ENTRY = "Guavatar Entry";
        String GUAVATAR_REWARD_PAGE = "Guavatar Reward Page";
        String GUAVATAR_EXIT = "Guavatar Exit"; // 退出guava tar
        String GUAVATAR_GUIDE_VIEW = "Guavatar Guide View";
        String GUAVATAR_GUIDE_EXIT = "Guavatar Guide Exit";
        String GUAVATAR_GUIDE_COMPLETE = "Guavatar Guide Complete";
        /**
         * The value is lower case, while the other GUAVATAR events are title case.
         */
        String GUAVATAR_CLICK = "guavatar click";
        String LISTEN_RESOURCE_CLICK = "ListenResource Click";
        String INTERACTIVE_TRAILER_START = "Interactive Trailer Start";
        String INTERACTIVE_TRAILER_END = "Interactive Trailer End";
        String WEB_VIEW = "Web View";
        /**
         * The whole value is lower case and contains no title-case words.
         */
        String CHIVOX_CONCURRENCY_ERROR = "chivox concurrency error";
        /**
         * TREASURE_CLICK_2 has the same text as TREASURE_CLICK, so events sent under either
         * constant cannot be told apart once recorded.
         */
        String TREASURE_CLICK_2 = "Treasure Click";
        String INTERACTION_LEAVE = "Interaction-leave";
        String INTERACTION_SITUATION = "Interaction-situation";
        String UNIT_UNLOCK_SHARE_DIALOG = "Unit Unlock Share Dialog";
        String REPORT_VIEW = "Report View";
        // MC Phonics
        String MC_VIEW = "MC View";
        String PHONICS_VIEW = "Phonics View";
        String ENLIGHTEN_VIEW = "Enlighten View";
        String MC_OUTLINE_VIEW = "MC Outline View";
        String PHONICS_OUTLINE_VIEW = "Phonics Outline View";
        String QUICKSTART_CLICK = "Quickstart click";
        String LESSON_SHARE_VIEW = "Lesson Share View";
        String REDEEM_CODE_VIEW = "Redeem Code View";
        String RECOMMEND_BAR_CLICK = "Recommend Bar Click";
        String ROADMAP_CHANGE_VIEW = "Roadmap Change View";
        String ROADMAP_CHANGE_CLICK = "Roadmap Change Click";
        String CHECK_IN_VIEW = "Check In View";
        String PRESENT_SHARE_DIALOGE = "Present Share Dialoge";
        String WECHAT_GIFT_DIALOG = "WeChat Gift Dialog";
        String WECHAT_GIFT_DIALOG_CLICK = "WeChat Gift Dialog Click";
        String WECHAT_REMINDER_SUCCESS = "WeChat Reminder Success";
        String SPLASH_VIEW_CLICK = "Splash View Click";
        String LANDING_VIEW = "Landing View";
        /**
         * The first two words are joined without a space, the same pattern as
         * LISTEN_RESOURCE_CLICK and the resource clicks that follow.
         */
        String WATCH_RESOURCE_CLICK = "WatchResource Click";
        String VOCAB_RESOURCE_CLICK = "VocabResource Click";
        String READ_RESOURCE_CLICK = "ReadResource Click";
        String SENTENCE_RESOURCE_CLICK = "SentenceResource Click";
        String SENTENCE_LIST_VIEW = "Sentence List View";
        String ADDRESS_PAGE = "Address Page";
        String ADDRESS_SAVE ="Address Save";
        String VIP_CLASS_JOIN_PAGE = "VIPClass Join Page";
        String ENROLL_PAGE ="Enroll Page";
        String SEARCH_ASSIST_CLICK ="SearchAssist Click";
        String SEARCH_ASSIST_VIEW = "SearchAssist View";
        String ORDER_SUBMIT_PAGE = "Order Submit Page";
        String ORDER_SUBMIT_CLICK ="Order Submit Click";
        String ITEM_ENROLL_CLICK ="Item Enroll Click";
        String ITEM_ENROLL_SUCCESS = "Item Enroll Success";
        String TIPS_DIALOG = "Tips Dialog";
        String HOME_VIEW = "Home View";
        String SIGN_UP = "Sign Up";
        String EMAIL_SIGN_IN_VIEW = "Email Sign In View";
        String SIGN_IN = "Sign In";
        String SIGN_OUT = "Sign Out";
        String ADD_BABY_VIEW = "Add Baby View";
        String ADD_BABY = "Add Baby";
        String EDIT_BABY = "Edit Baby";
        String LISTEN_VIEW = "Listen View";
        String LISTEN_PLAY = "Listen Play";
        String LISTEN_SHARE_DIALOG = "Listen Share Dialog";
        String LISTEN_SEARCH_VIEW = "Listen Search View";
        String LISTEN_SEARCH = "Listen Search";
        String STATION_LIST_VIEW = "Station List View";
        String STATION_SELECT = "Station Select";
        String LYRICS_VIEW = "Lyrics View";
        String LISTEN_CHILD_LOCK = "Listen Child Lock";
        String WATCH_VIEW = "Watch View";
        String WATCH_PLAY = "Watch Play";
        String WATCH_REDIRECT_FAIL = "Watch Redirect Fail";
        String WATCH_VIDEO_FAIL = "Watch Video Fail";
        String WATCH_SHARE_DIALOG = "Watch Share Dialog";
    }
}
