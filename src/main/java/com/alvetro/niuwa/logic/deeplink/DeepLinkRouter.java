/*
 * Turns app-scheme and web links into screens, dialogs or subscription requests, and does nothing
 * unless a user is logged in. For an app-scheme link, open splits the query with splitParams and
 * reads each key by prefix into locals and a few static fields. It then runs the first branch
 * whose route constant the URL contains, so the order of the else-if chain decides which route
 * wins. Web links go to an in-app web screen or a purchase screen, chosen by substrings of the
 * URL. A link can be kept with onUrlReceived and opened later by routeIntent. The share popup's
 * success listener reads the static values and fragment manager left by the most recent open call.
 */
package com.alvetro.niuwa.logic.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.Activity.VideoViewActivity;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.TreasureEvent;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.json.CourseEntranceTemplete;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplete;
import com.alvetro.niuwa.logic.popup.CourseEnrollAction;
import com.alvetro.niuwa.logic.popup.WechatFollowAction;
import com.alvetro.niuwa.logic.popup.WechatSubscribeManager;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.NewRoadMap.BabyRoadmapActivity;
import com.alvetro.niuwa.module.NewRoadMap.BuyUtil;
import com.alvetro.niuwa.module.NewRoadMap.LevelItem;
import com.alvetro.niuwa.module.NewRoadMap.NewRoadMapActivity;
import com.alvetro.niuwa.module.NewRoadMap.OneVOnePurchaseActivity;
import com.alvetro.niuwa.module.NewRoadMap.ParentingRoadMapActivity;
import com.alvetro.niuwa.module.audio.activity.AudioActivity;
import com.alvetro.niuwa.module.babyintiation.StudyCourseActivity;
import com.alvetro.niuwa.module.course.main.CoursePeekerActivity;
import com.alvetro.niuwa.module.course.main.fragment.SimpleShareFragment;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.course.model.SubCourseTicket;
import com.alvetro.niuwa.module.duiba.activity.GuaCoinActivity;
import com.alvetro.niuwa.module.flashcard.activity.FlashCardActivity;
import com.alvetro.niuwa.module.forum.detail.ForumDetailActivity;
import com.alvetro.niuwa.module.forum.detail.FullScreenPicDialogFragment;
import com.alvetro.niuwa.module.game.GuavatarActivity;
import com.alvetro.niuwa.module.hotsubject.HotSubjectActivity;
import com.alvetro.niuwa.module.interact.course.bundle.InteractLessonBundleActivity;
import com.alvetro.niuwa.module.interact.course.purchased.PurchasedGoodsActivity;
import com.alvetro.niuwa.module.mainentrance.MainActivity;
import com.alvetro.niuwa.module.mcphonics.report.MCPhonicsReportDetailActivity;
import com.alvetro.niuwa.module.order.OrderDetailActivity;
import com.alvetro.niuwa.module.qualitycourse.InteractActivity;
import com.alvetro.niuwa.module.settings.PersonalInfoPageActivity;
import com.alvetro.niuwa.module.speak.ParentSpeakActivity;
import com.alvetro.niuwa.module.story.QualityStoryLessonActivity;
import com.alvetro.niuwa.module.story.StoryActivity;
import com.alvetro.niuwa.module.video.VideoActivity;
import com.alvetro.niuwa.module.video.VideoLandscapeActivity;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.youzan.YzH5Activity;
import com.alvetro.niuwa.services.SystemMsgService;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class DeepLinkRouter {
    public static final String TAG = DeepLinkRouter.class.getSimpleName();
    public static final String SCHEME_PREFIX = "jlgl://";
    public static final String SCHEME_NAME = "jlgl";
    public static final String HTTP_SCHEME = "http";
    public static final String HTTPS_SCHEME = "https";

    /**
     * Route constants are matched case-insensitively by containment anywhere in the URL, so their
     * mixed case has no effect. When one constant is contained in another (lesson and lesson-list,
     * class and classlist, subscribe and general-subscribe, story and story_lessons), open must
     * test the longer route first or the shorter one would take the link.
     */
    public static final String POST_TOPICS_SCHEME = "jlgl://post-topics";
    public static final String FORUM_SCHEME = "jlgl://forum";
    public static final String FORUM_HOST = "forum";
    public static final String IMAGE_SCHEME = "jlgl://image";
    public static final String SHARE_POPUP_SCHEME = "jlgl://sharepopup";
    public static final String SUBSCRIBE_SCHEME = "JLGL://subscribe";
    public static final String PLAY_VIDEO_SCHEME = "JLGL://play_video";

    public static final String VIDEO_SCHEME = "jlgl://video";
    public static final String VIDEO_HOST = "video";
    public static final String AUDIO_SCHEME = "jlgl://audio";
    public static final String AUDIO_HOST = "audio";
    public static final String FLASHCARD_SCHEME = "jlgl://flashcard";
    public static final String SPEAK_CARD_SCHEME = "JLGL://speakcard";

    public static final String GUABIOUT_SCHEME = "jlgl://guabiout";
    public static final String ES_SCHEME = "jlgl://es";
    public static final String STORY_SCHEME = "jlgl://story";
    public static final String STORY_HOST = "story";
    public static final String BUNDLE_SCHEME = "JLGL://bundle";

    public static final String LESSON_HOST = "lesson";
    public static final String LESSON_SCHEME = "jlgl://lesson";
    public static final String LESSON_LIST_SCHEME = "JLGL://lesson-list";
    public static final String STORY_LESSONS_SCHEME = "JLGL://story_lessons";

    public static final String CLASS_SCHEME = "JLGL://class";
    public static final String CLASS_LIST_SCHEME = "JLGL://classlist";

    public static final String GENERAL_SUBSCRIBE_SCHEME = "JLGL://general-subscribe";
    public static final String NEWPHONI_PURCHASE_SCHEME = "JLGL://newphoni-purchase";



    public static final String USER_SCHEME = "jlgl://user";
    public static final String ROOT_SCHEME = "jlgl://root";
    public static final String CLASS_PURCHASE_SCHEME = "jlgl://classpurchase";
    public static final String ORDER_SCHEME = "JLGL://order";
    public static final String REPORT_SCHEME = "JLGL://report";
    public static final String GUAVATAR_SCHEME = "JLGL://guavatar";
    public static final String PAID_LIST_SCHEME = "jlgl://paidlist";
    public static final String MEMBER_RENEWAL_SCHEME = "JLGL://memberrenewal";

    public static final String ROADMAP_SCHEME = "jlgl://roadmap";
    /**
     * Each key includes its '=' so that a startsWith test separates keys sharing a prefix: "typ="
     * does not match "type=1", and "desc=" does not match "desc1=x".
     */
    public static final String UID_PARAM = "uid=";
    public static final String RID_PARAM = "rid=";
    public static final String PID_PARAM = "pid=";
    public static final String URL_PARAM = "url=";
    public static final String FLR_PARAM = "flr=";
    public static final String CHANNEL_PARAM = "channel=";
    public static final String CHANNEL_NAME_PARAM = "channel_name=";
    public static final String TYPE_PARAM = "type=";
    public static final String A_PARAM = "a=";
    public static final String BID_PARAM = "bid=";
    public static final String ITEM_ID_PARAM = "itemid=";
    public static final String TYP_PARAM = "typ=";
    public static final String LV_PARAM = "lv=";
    public static final String SOURCE_PARAM = "source=";
    public static final String ROLE_PARAM = "role=";
    public static final String TEMPLATE_ID_PARAM = "templateid=";
    public static final String SCENE_ID_PARAM = "sceneid=";
    public static final String PORTRAIT_PARAM = "portrait=";

    public static final String ID_PARAM = "id=";
    public static final String INDEX_PARAM = "index=";
    public static final String THEME_PARAM = "theme=";
    public static final String STYLE_PARAM = "style=";
    public static final String THUMB1_PARAM = "thmb1=";
    public static final String TITLE1_PARAM = "ttl1=";
    public static final String DESC1_PARAM = "desc1=";
    public static final String THUMB2_PARAM = "thmb2=";
    public static final String TITLE2_PARAM = "ttl2=";
    public static final String DESC2_PARAM = "desc2=";

    public static final String SHARE_THUMB_PARAM = "sharethmb=";
    public static final String SHARE_CONTENT_PARAM = "sharecontent=";
    public static final String SHARE_TITLE_PARAM = "sharettl=";
    public static final String SHARE_URL_PARAM = "shareurl=";

    /**
     * Only "red" (in any case) selects the red palette in both share popups. Any other style
     * value, or none, falls to the else branch.
     */
    public static final String RED_STYLE = "red";
    public static final String WHITE_STYLE = "white";

    public static final String COLOR_PARAM = "color=";
    public static final String ICON_PARAM = "icon=";
    public static final String TITLE_PARAM = "title=";
    public static final String WAIT_DESC_PARAM = "waitdesc=";
    public static final String DESC_PARAM = "desc=";
    /**
     * Share-popup values kept between calls. Parsing a jlgl link resets them, the thmb2, ttl2,
     * desc2, theme and style keys fill them, and shareSuccessListener reads them later. Any jlgl
     * link opened between showing the popup and the share finishing replaces them.
     */
    private static String theme;
    private static String style;
    private static String shareThumbUrl;
    private static String shareTitle;
    private static String shareSubtitle;
    // Shows the follow-up popup once the share popup's share succeeded
    static ShareSuccessListener shareSuccessListener = new ShareSuccessListener() {
        @Override
        public void shareComplete() {
            // The theme posted here comes from the share-popup link, read when the share completes
            // rather than when the popup was shown.
            RxBus.getInstance().post(new TreasureEvent(theme, 4161));
            // Uses the static fragmentManager, which is whatever the most recent open call passed
            // in. That can be null, or differ from the manager that showed the first popup, if
            // another link was opened meanwhile.
            SimpleShareFragment simpleShareFragment = SimpleShareFragment.findOrCreateFragment(fragmentManager);
            ShareInfoTemplete shareInfoTemplete = new ShareInfoTemplete();
            // The second popup is built from the ttl2/desc2/thmb2 values, while the first popup
            // used ttl1/desc1/thmb1. Its share type is 1, where the first popup's is 0.
            shareInfoTemplete.topImgIcon = R.drawable.img_pop_place2;
            shareInfoTemplete.mShareType = 1;
            if (RED_STYLE.equalsIgnoreCase(style)) {
                shareInfoTemplete.mTitleTxtColor = R.color.white;
                shareInfoTemplete.mShareBtnTxtColor = R.color.green_color;
                shareInfoTemplete.mShareBtnStyle = R.drawable.btn_round_white_25;
                shareInfoTemplete.bottomStyle = R.drawable.round_corner_drak_red_bottom_15_bg;
            } else {
                shareInfoTemplete.mTitleTxtColor = R.color.black;
                shareInfoTemplete.mShareBtnTxtColor = R.color.white;
                shareInfoTemplete.mShareBtnStyle = R.drawable.btn_round_green_25;
                shareInfoTemplete.bottomStyle = R.drawable.round_corner_white_bottom_15_bg;
            }
            shareInfoTemplete.mSignleBtnTxtStr = "知道了";
            shareInfoTemplete.title = shareTitle;
            shareInfoTemplete.subTitle = shareSubtitle;
            shareInfoTemplete.mRatio = 0.43125f;
            shareInfoTemplete.topImgUrl = shareThumbUrl;
            simpleShareFragment.setShareInfoTemplete(shareInfoTemplete);
            simpleShareFragment.show(fragmentManager);


        }

        @Override
        public void shareError() {

        }

        @Override
        public void shareCancel() {

        }
    };

    /**
     * Passes a null fragment manager, so image links opened through this overload do nothing,
     * because the image branch requires one. The null also replaces any manager stored by an
     * earlier call.
     */
    public static void open(Context ctx, String schemaUrl) {
        open(ctx, schemaUrl, null);
    }

    /**
     * The link received from a push message or a view intent, kept until the next route call
     * opens it.
     */
    private static String pendingUrl;

    /**
     * The link an intent carries: its data, or else the "rid" extra that push messages set. Null
     * when it has neither.
     */
    public static String extractUrl(Intent intent) {
        if (intent == null) {
            return null;
        }
        String url = intent.getDataString();
        return TextUtils.isEmpty(url) ? intent.getStringExtra("rid") : url;
    }

    /**
     * Keeps the link for the next route call; null clears it.
     */
    public static void onUrlReceived(String url) {
        pendingUrl = url;
    }

    /**
     * Opens the kept link, or the one the intent carries when none is kept, and forgets it.
     */
    public static void routeIntent(Intent intent, Context ctx, FragmentManager fragmentManager) {
        // A kept link takes priority, and the intent is then not read at all. The kept link is
        // cleared before open runs, so it is used once. If open then does nothing (for example,
        // nobody is logged in), the link is dropped.
        String url = TextUtils.isEmpty(pendingUrl) ? extractUrl(intent) : pendingUrl;
        pendingUrl = null;
        open(ctx, url, fragmentManager);
    }

    public static FragmentManager fragmentManager;

    public static void open(Context ctx, String schemaUrl, FragmentManager fragmentManager) {
        // Stored before any check, so even an empty link or a logged-out user replaces the manager
        // the share listener will use later.
        DeepLinkRouter.fragmentManager = fragmentManager;
        if (!TextUtils.isEmpty(schemaUrl) && UserInfoManager.getInstance().isLoggedIn()) {
            // The link is trimmed before normalizing, so surrounding whitespace does not hide the
            // scheme from Uri.parse.
            String normalizedUrl = StringUtils.normalizeUrl(schemaUrl.trim());
            final Uri data = Uri.parse(normalizedUrl);
            String scheme = data.getScheme();

            // A string without a scheme, such as "forum?pid=3", gives a null scheme and is
            // ignored.
            if (TextUtils.isEmpty(scheme)) {
                return;
            }
            try {
                if (scheme.equalsIgnoreCase("jlgl")){
                    // Parse the query parameters
                    String[] params = splitParams(normalizedUrl);
                    String rid = null;
                    String pid = null;
                    String url = null;
                    String flr = "0";
                    String chl = null;
                    String chlNm = null;
                    String uid = null;
                    String id = null;
                    String type = null;
                    String aValue = null;
                    String typ = null;
                    String bid = null;
                    String lv = null;
                    String source = null;
                    String role = null;
                    String templeteid = null;
                    String sceneid = null;
                    String portrait = null;
                    // Reset on every app-scheme link so that values from an earlier link cannot
                    // reach the share listener. A link without these keys leaves them null.
                    theme = null;
                    style = null;
                    String thmb1 = null;
                    String ttl1 = null;
                    String desc1 = null;
                    shareThumbUrl = null;
                    shareTitle = null;
                    shareSubtitle = null;
                    String sharethmb = null;
                    String sharettl = null;
                    String sharecontent = null;
                    String shareurl = null;
                    String color = null;
                    String icon = null;
                    String title = null;
                    String waitdesc = null;
                    String desc = null;
                    String itemId = null;
                    int index = 0;
                    // Later duplicates overwrite earlier ones, and unknown keys are ignored.
                    // Values up to portrait are taken raw. From theme on they are URL-decoded as
                    // UTF-8, so "title=A%20B" gives "A B" while "rid=A%20B" stays "A%20B".
                    if (null != params && params.length > 0) {
                        for (String param : params) {
                            if (param.startsWith(RID_PARAM)) {
                                rid = param.substring(param.indexOf(RID_PARAM) + RID_PARAM.length());
                            } else if (param.startsWith(PID_PARAM)) {
                                pid = param.substring(param.indexOf(PID_PARAM) + PID_PARAM.length());
                            } else if (param.startsWith(URL_PARAM)) {
                                url = param.substring(param.indexOf(URL_PARAM) + URL_PARAM.length());
                            } else if (param.startsWith(FLR_PARAM)) {
                                flr = param.substring(param.indexOf(FLR_PARAM) + FLR_PARAM.length());
                            } else if (param.startsWith(CHANNEL_PARAM)) {
                                chl = param.substring(param.indexOf(CHANNEL_PARAM) + CHANNEL_PARAM.length());
                            } else if (param.startsWith(CHANNEL_NAME_PARAM)) {
                                chlNm = param.substring(param.indexOf(CHANNEL_NAME_PARAM) + CHANNEL_NAME_PARAM.length());
                            } else if (param.startsWith(UID_PARAM)) {
                                uid = param.substring(param.indexOf(UID_PARAM) + UID_PARAM.length());
                            } else if (param.startsWith(ID_PARAM)) {
                                id = param.substring(param.indexOf(ID_PARAM) + ID_PARAM.length());
                            } else if (param.startsWith(INDEX_PARAM)) {
                                // A non-numeric index, such as "index=x", throws
                                // NumberFormatException. The outer catch swallows it, so the whole
                                // link opens nothing.
                                index = Integer.valueOf(param.substring(param.indexOf(INDEX_PARAM) + INDEX_PARAM.length()));
                            } else if (param.startsWith(TYPE_PARAM)) {
                                type = param.substring(param.indexOf(TYPE_PARAM) + TYPE_PARAM.length());
                            } else if (param.startsWith(A_PARAM)) {
                                aValue = param.substring(param.indexOf(A_PARAM) + A_PARAM.length());
                            } else if (param.startsWith(BID_PARAM)) {
                                bid = param.substring(param.indexOf(BID_PARAM) + BID_PARAM.length());
                            } else if (param.startsWith(TYP_PARAM)) {
                                typ = param.substring(param.indexOf(TYP_PARAM) + TYP_PARAM.length());
                            } else if (param.startsWith(LV_PARAM)) {
                                lv = param.substring(param.indexOf(LV_PARAM) + LV_PARAM.length());
                            } else if (param.startsWith(SOURCE_PARAM)) {
                                source = param.substring(param.indexOf(SOURCE_PARAM) + SOURCE_PARAM.length());
                            } else if (param.startsWith(ROLE_PARAM)) {
                                role = param.substring(param.indexOf(ROLE_PARAM) + ROLE_PARAM.length());
                            } else if (param.startsWith(TEMPLATE_ID_PARAM)) {
                                templeteid = param.substring(param.indexOf(TEMPLATE_ID_PARAM) + TEMPLATE_ID_PARAM.length());
                            } else if (param.startsWith(SCENE_ID_PARAM)) {
                                sceneid = param.substring(param.indexOf(SCENE_ID_PARAM) + SCENE_ID_PARAM.length());
                            } else if (param.startsWith(PORTRAIT_PARAM)) {
                                portrait = param.substring(param.indexOf(PORTRAIT_PARAM) + PORTRAIT_PARAM.length());
                            } else if (param.startsWith(THEME_PARAM)) {
                                theme = URLDecoder.decode(param.substring(param.indexOf(THEME_PARAM) + THEME_PARAM.length()), "utf-8");
                            } else if (param.startsWith(STYLE_PARAM)) {
                                style = URLDecoder.decode(param.substring(param.indexOf(STYLE_PARAM) + STYLE_PARAM.length()), "utf-8");
                            } else if (param.startsWith(THUMB1_PARAM)) {
                                thmb1 = URLDecoder.decode(param.substring(param.indexOf(THUMB1_PARAM) + THUMB1_PARAM.length()), "utf-8");
                            } else if (param.startsWith(TITLE1_PARAM)) {
                                ttl1 = URLDecoder.decode(param.substring(param.indexOf(TITLE1_PARAM) + TITLE1_PARAM.length()), "utf-8");
                            } else if (param.startsWith(DESC1_PARAM)) {
                                desc1 = URLDecoder.decode(param.substring(param.indexOf(DESC1_PARAM) + DESC1_PARAM.length()), "utf-8");
                            } else if (param.startsWith(THUMB2_PARAM)) {
                                shareThumbUrl = URLDecoder.decode(param.substring(param.indexOf(THUMB2_PARAM) + THUMB2_PARAM.length()), "utf-8");
                            } else if (param.startsWith(TITLE2_PARAM)) {
                                shareTitle = URLDecoder.decode(param.substring(param.indexOf(TITLE2_PARAM) + TITLE2_PARAM.length()), "utf-8");
                            } else if (param.startsWith(DESC2_PARAM)) {
                                shareSubtitle = URLDecoder.decode(param.substring(param.indexOf(DESC2_PARAM) + DESC2_PARAM.length()), "utf-8");
                            } else if (param.startsWith(SHARE_THUMB_PARAM)) {
                                sharethmb = URLDecoder.decode(param.substring(param.indexOf(SHARE_THUMB_PARAM) + SHARE_THUMB_PARAM.length()), "utf-8");
                            } else if (param.startsWith(SHARE_TITLE_PARAM)) {
                                sharettl = URLDecoder.decode(param.substring(param.indexOf(SHARE_TITLE_PARAM) + SHARE_TITLE_PARAM.length()), "utf-8");
                            } else if (param.startsWith(SHARE_CONTENT_PARAM)) {
                                sharecontent = URLDecoder.decode(param.substring(param.indexOf(SHARE_CONTENT_PARAM) + SHARE_CONTENT_PARAM.length()), "utf-8");
                            } else if (param.startsWith(SHARE_URL_PARAM)) {
                                shareurl = URLDecoder.decode(param.substring(param.indexOf(SHARE_URL_PARAM) + SHARE_URL_PARAM.length()), "utf-8");
                            } else if (param.startsWith(COLOR_PARAM)) {
                                color = URLDecoder.decode(param.substring(param.indexOf(COLOR_PARAM) + COLOR_PARAM.length()), "utf-8");
                            } else if (param.startsWith(ICON_PARAM)) {
                                icon = URLDecoder.decode(param.substring(param.indexOf(ICON_PARAM) + ICON_PARAM.length()), "utf-8");
                            } else if (param.startsWith(TITLE_PARAM)) {
                                title = URLDecoder.decode(param.substring(param.indexOf(TITLE_PARAM) + TITLE_PARAM.length()), "utf-8");
                            } else if (param.startsWith(WAIT_DESC_PARAM)) {
                                waitdesc = URLDecoder.decode(param.substring(param.indexOf(WAIT_DESC_PARAM) + WAIT_DESC_PARAM.length()), "utf-8");
                            } else if (param.startsWith(DESC_PARAM)) {
                                desc = URLDecoder.decode(param.substring(param.indexOf(DESC_PARAM) + DESC_PARAM.length()), "utf-8");
                            } else if (param.startsWith(ITEM_ID_PARAM)) {
                                itemId = URLDecoder.decode(param.substring(param.indexOf(ITEM_ID_PARAM) + ITEM_ID_PARAM.length()), "utf-8");
                            }
                        }
                    }

                    // In a landscape Activity the landscape player is used. Any other context,
                    // including a non-Activity one, gets the portrait player.
                    if (matchesScheme(normalizedUrl, VIDEO_SCHEME)) {
                        Intent intent = new Intent();
                        if (ctx instanceof Activity && ((Activity) ctx).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                            intent.setClass(ctx, VideoLandscapeActivity.class);
                        } else {
                            intent.setClass(ctx, VideoActivity.class);
                        }
                        if (!TextUtils.isEmpty(rid)) {
                            intent.putExtra("rid", rid);
                        }
                        if (!TextUtils.isEmpty(chl)) {
                            intent.putExtra("channel", chl);
                        }
                        if (!TextUtils.isEmpty(chlNm)) {
                            intent.putExtra("channel_nm", chlNm);
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // This is a plain substring test on the whole URL, not a parsed parameter,
                        // so "mode=lesson" anywhere in the link turns on both extras.
                        boolean hasModeParam = normalizedUrl.contains("mode=lesson");
                        if (hasModeParam) {
                            intent.putExtra("from_practise", true);
                            intent.putExtra("has_model", true);
                        }
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, AUDIO_SCHEME)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, AudioActivity.class);
                        // Unlike the video route, rid is put even when it is missing, so the
                        // screen may receive a null rid.
                        intent.putExtra("rid", rid);
                        if (!TextUtils.isEmpty(chl)) {
                            intent.putExtra("channel", chl);
                        }
                        if (!TextUtils.isEmpty(chlNm)) {
                            intent.putExtra("channel_nm", chlNm);
                        }
                        intent.putExtra("extra", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        boolean hasModeParam = normalizedUrl.contains("mode=lesson");
                        if (hasModeParam) {
                            intent.putExtra("from_practise", true);
                            intent.putExtra("has_model", true);
                            intent.putExtra("hardwareAccelerated", true);
                        }
                        // Both flags are always put, and each is false unless its substring
                        // appears somewhere in the URL.
                        boolean isLoopable = normalizedUrl.contains("loop=true");
                        intent.putExtra("is_loop", isLoopable);

                        boolean fromRoadmap = normalizedUrl.contains("from=roadmap");
                        intent.putExtra("roadmap_listen", fromRoadmap);

                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, FORUM_SCHEME)) {
                        // Needs pid, which is passed on under the "rid" extra name. A forum link
                        // without pid does nothing.
                        if (!TextUtils.isEmpty(pid)) {
                            Intent intent = new Intent();
                            intent.setClass(ctx, ForumDetailActivity.class);
                            intent.putExtra("rid", pid);
                            // flr defaults to "0". A value that does not parse, such as "flr=abc",
                            // leaves the floor at 0 instead of aborting the route.
                            int flr_num = 0;
                            try {
                                flr_num = Integer.valueOf(flr);
                            } catch (Exception e) {

                            }
                            intent.putExtra("flr", flr_num);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            if (ctx instanceof Activity) {
                                ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                            }
                        }
                    } else if (matchesScheme(normalizedUrl, IMAGE_SCHEME)) {
                        // Needs both a url value and a fragment manager. The url is passed
                        // undecoded.
                        if (!TextUtils.isEmpty(url) && null != fragmentManager) {
                            FullScreenPicDialogFragment fullScreenPicDialogFragment = FullScreenPicDialogFragment.findOrCreateFragment(fragmentManager, url);
                            fullScreenPicDialogFragment.show(fragmentManager);
                        }
                    } else if (matchesScheme(normalizedUrl, FLASHCARD_SCHEME)) {
                        if (!TextUtils.isEmpty(rid)) {
                            Intent intent = new Intent();
                            intent.setClass(ctx, FlashCardActivity.class);
                            intent.putExtra("rid", rid);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            if (ctx instanceof Activity) {
                                ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                            }
                        }
                    } else if (matchesScheme(normalizedUrl, ROOT_SCHEME)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, USER_SCHEME)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, PersonalInfoPageActivity.class);
                        intent.putExtra("KEY_UID", uid);
                        intent.putExtra("KEY_FROM_AVA_CLICK", true);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, LESSON_LIST_SCHEME)) {
                        if (LevelItem.isMc(lv)) { // MC
                            if (LevelItem.isB1MC(lv)) {
                                Intent intent = new Intent(ctx, BabyRoadmapActivity.class);
                                intent.putExtra("type", "MC");
                                intent.putExtra("server_lv", lv);
                                ctx.startActivity(intent);
                            } else if (LevelItem.isB2MC(lv)) {
                                Intent intent = new Intent(ctx, ParentingRoadMapActivity.class);
                                intent.putExtra("type", "MC");
                                intent.putExtra("server_lv", lv);
                                ctx.startActivity(intent);
                            } else {
                                // Only this MC variant builds its intent from the application
                                // context and adds FLAG_ACTIVITY_NEW_TASK, yet it still starts
                                // through ctx.
                                Intent intent = new Intent(AppContext.getContext(), NewRoadMapActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("type", "MC");
                                intent.putExtra("server_lv", lv);
                                ctx.startActivity(intent);
                            }
                        } else if (LevelItem.isPH(lv)) { // PH
                            Intent intent = new Intent(ctx, NewRoadMapActivity.class);
                            intent.putExtra("type", "PH");
                            intent.putExtra("server_lv", lv);
                            ctx.startActivity(intent);
                        }
                    } else if (matchesScheme(normalizedUrl, LESSON_SCHEME)) {
                        // A type value selects the interactive course screen, with type wrapped in
                        // a CourseCat. Without one, the course peeker opens with id and index, and
                        // index is 0 when absent. Each start failure is reported and swallowed
                        // here, before the outer catch.
                        if (!TextUtils.isEmpty(type)) {
                            try {
                                Intent intent = new Intent(ctx, InteractActivity.class);
                                Bundle bundle = new Bundle();
                                CourseEntranceTemplete.CourseCat courseCat = new CourseEntranceTemplete.CourseCat();
                                courseCat.cat = type;
                                bundle.putSerializable("course_cat", courseCat);
                                intent.putExtras(bundle);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        } else {
                            try {
                                Intent intent = new Intent(ctx, CoursePeekerActivity.class);
                                intent.putExtra("KEY_COURSE_ID", id);
                                intent.putExtra("KEY_SUBCOURSE_INDEX", index);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                ctx.startActivity(intent);
                            } catch (Exception e) {
                                CrashReporter.logException(e);
                            }
                        }
                    } else if (matchesScheme(normalizedUrl, GUABIOUT_SCHEME)) {
                        // Takes no parameters; the intent comes entirely from
                        // GuaCoinActivity.makeIntent.
                        Intent intent = GuaCoinActivity.makeIntent(ctx);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, ES_SCHEME)) {
                        // The "a=" value is the only input to this route and is passed raw.
                        Intent intent = YzH5Activity.makeIntent(ctx, aValue, null);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, STORY_SCHEME)) {
                        Intent intent = new Intent();
                        // Only a link equal, ignoring case, to the bare story_lessons route opens
                        // the lesson list. The same route with a query string falls to the
                        // single-story branch.
                        if (normalizedUrl.equalsIgnoreCase(STORY_LESSONS_SCHEME)) {
                            intent.setClass(ctx, QualityStoryLessonActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            if (ctx instanceof Activity) {
                                ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                            }
                        } else {
                            intent.setClass(ctx, StoryActivity.class);
                            SubCourseTicket 

                            			ticket = new SubCourseTicket();
                            // The story is identified by the id key alone. A missing id leaves the
                            // ticket's resource id null.
                            ticket.setResourceId(id);
                            intent.putExtra("PARAM_COURSE_TICKET", ticket);
                            intent.putExtra("PARAM_STORY_FROM_COURSE", false);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            if (ctx instanceof Activity) {
                                ((Activity) ctx).overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.no_anim);
                            }
                        }
                    } else if (matchesScheme(normalizedUrl, PAID_LIST_SCHEME)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, PurchasedGoodsActivity.class);
                        // index selects the starting tab or page and is 0 when the link has none.
                        intent.putExtra("purchased_goods_index", index);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, BUNDLE_SCHEME)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, InteractLessonBundleActivity.class);
                        intent.putExtra("id", id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, ORDER_SCHEME)) {
                        // The order screen receives the link's id under "order_id".
                        Intent intent = new Intent();
                        intent.setClass(ctx, OrderDetailActivity.class);
                        intent.putExtra("order_id", id);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, REPORT_SCHEME)) {
                        // bid, typ and lv are forwarded raw and may each be null.
                        Intent intent = new Intent();
                        intent.setClass(ctx, MCPhonicsReportDetailActivity.class);
                        intent.putExtra("bid", bid);
                        intent.putExtra("typ", typ);
                        intent.putExtra("lv", lv);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, CLASS_PURCHASE_SCHEME)) {
                        // Tested before the class route, which is contained in this one. The
                        // source is put as the "id" extra, and it is also mapped to a
                        // purchase-source name. Matching ignores case but the canonical spelling
                        // is stored, so "home" becomes "Home", and anything unrecognized,
                        // including no source, becomes "Roadmap".
                        Intent intent = new Intent();
                        intent.setClass(ctx, OneVOnePurchaseActivity.class);
                        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                        intent.putExtra("HIDE SUSPENSION SHARE", true);
                        intent.putExtra("id", source);
                        if ("Home".equalsIgnoreCase(source)) {
                            intent.putExtra("KEY_PURCHASE_SOURCE", "Home");
                        } else if ("1v1Detail View".equalsIgnoreCase(source)) {
                            intent.putExtra("KEY_PURCHASE_SOURCE", "1v1Detail View");
                        } else if ("Notification".equalsIgnoreCase(source)) {
                            intent.putExtra("KEY_PURCHASE_SOURCE", "Notification");
                        } else if ("Push".equalsIgnoreCase(source)) {
                            intent.putExtra("KEY_PURCHASE_SOURCE", "Push");
                        } else {
                            intent.putExtra("KEY_PURCHASE_SOURCE", "Roadmap");
                        }
                        // The page URL is rebuilt from the base URL, the source and the currently
                        // chosen baby id, so any url key in the link is ignored here. For example,
                        // source=Home gives "onlinecourse-purchase.html?source=Home&bid=" followed
                        // by that id.
                        url = String.format(WebUrls.baseUrl + "onlinecourse-purchase.html?source=%s&bid=%s", source, UserInfoManager.getInstance().getChosenBabyId());
                        intent.putExtra("key_url", url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, CLASS_LIST_SCHEME)) {
                        // Tested before the class route. The role value is inserted into the
                        // classroom page URL unencoded.
                        url = String.format(WebUrls.baseUrl + "classroom-entry.html?role=%s", role);
                        Intent intent = new Intent();
                        intent.setClass(ctx, InternalWebActivity.class);
                        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                        intent.putExtra("HIDE SUSPENSION SHARE", true);
                        intent.putExtra("key_url", url);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else if (matchesScheme(normalizedUrl, CLASS_SCHEME)) {
                        // The class route only shows a fixed notice and starts no screen.
                        SystemMsgService.show("请使用iPad／iPhone进入教室！");
                    } else if (matchesScheme(normalizedUrl, MEMBER_RENEWAL_SCHEME)) {
                        BuyUtil.goMemberRenewal(ctx);
                    } else if (matchesScheme(normalizedUrl, GENERAL_SUBSCRIBE_SCHEME)) {
                        // Tested before the subscribe route, which it contains. The listener is
                        // registered before subscribe is called so that the result reaches this
                        // action. This route passes true to subscribe, while the follow route
                        // below passes false.
                        CourseEnrollAction courseEnrollMessageAction = new CourseEnrollAction(templeteid, sceneid, desc, waitdesc);
                        courseEnrollMessageAction.setTrackingInfo(source, itemId);
                        WechatSubscribeManager.getInstance().setListener(courseEnrollMessageAction);
                        WechatSubscribeManager.getInstance().subscribe(true);
                    } else if (matchesScheme(normalizedUrl, SUBSCRIBE_SCHEME)) {
                        WechatFollowAction wechatFollowAction = new WechatFollowAction(templeteid, sceneid);
                        wechatFollowAction.setTrackingInfo(source, itemId);
                        WechatSubscribeManager.getInstance().setListener(wechatFollowAction);
                        WechatSubscribeManager.getInstance().subscribe(false);
                    } else if (matchesScheme(normalizedUrl, PLAY_VIDEO_SCHEME)) {
                        Intent intent = new Intent(ctx, VideoViewActivity.class);
                        String videoUrl = "";
                        try {
                            // The url key was not decoded during parsing, so this is its only
                            // decode step. If decoding fails, an empty URL is passed on.
                            videoUrl = URLDecoder.decode(url, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        intent.putExtra("key_url", videoUrl);
                        // Only the exact value "1" requests portrait. Any other value, or none,
                        // gives false.
                        intent.putExtra("KEY_PORTRAIT", "1".equals(portrait));
                        ctx.startActivity(intent);
                    } else if (matchesScheme(normalizedUrl, NEWPHONI_PURCHASE_SCHEME)) {
                        BuyUtil.goL1Ph1v1(ctx);
                    } else if (matchesScheme(normalizedUrl, SPEAK_CARD_SCHEME)) {
                        Bundle bundle = new Bundle();
                        Intent intent = new Intent(ctx, ParentSpeakActivity.class);
                        // The same rid value is sent as both the resource and the subtask id.
                        bundle.putString("rid", rid);
                        bundle.putString("subtask_id", rid);
                        bundle.putBoolean("cancel_cd", true);
                        intent.putExtras(bundle);
                        ctx.startActivity(intent);
                    } else if (matchesScheme(normalizedUrl, SHARE_POPUP_SCHEME)) {
                        // The first popup takes its image, title and subtitle from
                        // thmb1/ttl1/desc1, and its share target from the share* keys. The
                        // listener attached below later shows a second popup built from the static
                        // values set while parsing this link.
                        SimpleShareFragment simpleShareFragment = SimpleShareFragment.findOrCreateFragment(fragmentManager);
                        ShareInfoTemplete shareInfoTemplete = new ShareInfoTemplete();
                        shareInfoTemplete.mThumbUrl = sharethmb;
                        shareInfoTemplete.mShareUrl = shareurl;
                        shareInfoTemplete.mTitle = sharettl;
                        shareInfoTemplete.mAbstract = sharecontent;
                        shareInfoTemplete.mSource = "Treasure";
                        shareInfoTemplete.mShareType = 0;
                        shareInfoTemplete.topImgIconPlaceHolder = R.drawable.img_pop_place1;
                        if (RED_STYLE.equalsIgnoreCase(style)) {
                            shareInfoTemplete.mTitleTxtColor = R.color.white;
                            shareInfoTemplete.mShareBtnTxtColor = R.color.green_color;
                            shareInfoTemplete.mShareBtnStyle = R.drawable.btn_round_white_25;
                            shareInfoTemplete.mWeiXinIcon = R.drawable.icon_weichat;
                            shareInfoTemplete.bottomStyle = R.drawable.round_corner_drak_red_bottom_15_bg;
                        } else {
                            shareInfoTemplete.mTitleTxtColor = R.color.black;
                            shareInfoTemplete.mShareBtnTxtColor = R.color.white;
                            shareInfoTemplete.mShareBtnStyle = R.drawable.btn_round_green_25;
                            shareInfoTemplete.mWeiXinIcon = R.drawable.icon_white_weixin;
                            shareInfoTemplete.bottomStyle = R.drawable.round_corner_white_bottom_15_bg;
                        }
                        shareInfoTemplete.title = ttl1;
                        shareInfoTemplete.subTitle = desc1;
                        shareInfoTemplete.mRatio = 0.709f;
                        shareInfoTemplete.topImgUrl = thmb1;
                        simpleShareFragment.setShareInfoTemplete(shareInfoTemplete);
                        simpleShareFragment.setShareSuccessListener(shareSuccessListener);
                        simpleShareFragment.show(fragmentManager);
                    } else if (matchesScheme(normalizedUrl, GUAVATAR_SCHEME)) {
                        Intent intent = new Intent();
                        // The extras are fixed values; nothing from the link is forwarded.
                        intent.putExtra("rid", "guagua");
                        intent.putExtra("typ", "guagua");
                        intent.setClass(ctx, GuavatarActivity.class);
                        ctx.startActivity(intent);
                    } else if (matchesScheme(normalizedUrl, POST_TOPICS_SCHEME)) {
                        Intent intent = new Intent();
                        intent.setClass(ctx, HotSubjectActivity.class);
                        // All four values are forwarded even when they are null. icon is sent
                        // under the "pic" name.
                        intent.putExtra("channel", chl);
                        intent.putExtra("title", title);
                        intent.putExtra("pic", icon);
                        intent.putExtra("color", color);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    } else if (matchesScheme(normalizedUrl, ROADMAP_SCHEME)) {
                        // Takes no parameters from the link.
                        Intent intent = new Intent(ctx, StudyCourseActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                    }
                }else if (matchesScheme(scheme, HTTP_SCHEME) || matchesScheme(scheme, HTTPS_SCHEME)) {
                    // Links on one particular shop host go to the shop screen in relay mode with
                    // the full URL. Every other web link goes to the purchase screen or the in-app
                    // web screen.
                    if (normalizedUrl.contains("wap.koudaitong.com")) {
                        Intent intent = YzH5Activity.makeIntent(ctx, "-relay-", normalizedUrl);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ctx.startActivity(intent);
                        if (ctx instanceof Activity) {
                            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                        }
                    } else {
                        try {
                            Intent intent;
                            // A URL containing "onlinecourse-purchase" opens the purchase screen.
                            // The same test is repeated below to add that screen's extras.
                            if(isOnlineCoursePurchaseUrl(normalizedUrl)) {
                                intent = new Intent(ctx, OneVOnePurchaseActivity.class);
                            } else {
                                intent = new Intent(ctx, InternalWebActivity.class);
                            }

                            intent.putExtra("key_url", normalizedUrl);
                            // Story pages get a share type and a thumbnail built from the server
                            // URL helper. A URL can match several of these substring tests, and
                            // each match adds its own extras.
                            if (isStoryUrl(normalizedUrl)) {
                                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                                intent.putExtra("SHARE_TYPE", 11);
                                intent.putExtra("SHARE_THUMB", com.alvetro.niuwa.logic.network.ApiUrls.serverUrl("http://static.example") + "//wml/storylesson/icon/thumb.png");
                            }
                            if(isOnlineCoursePurchaseUrl(normalizedUrl)) {
                                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                                intent.putExtra("HIDE SUSPENSION SHARE", true);
                                // Only the exact case-sensitive substring "source=Home" maps to
                                // Home. Any other source becomes "Roadmap".
                                if(normalizedUrl.contains("source=Home")) {
                                    intent.putExtra("KEY_PURCHASE_SOURCE", "Home");
                                } else {
                                    intent.putExtra("KEY_PURCHASE_SOURCE", "Roadmap");
                                }
                            }
                            if(isNougatPageUrl(normalizedUrl)) {
                                intent.putExtra("KEY_SHOW_SUSPENSION_", true);
                                intent.putExtra("HIDE SUSPENSION SHARE", true);
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                            if (ctx instanceof Activity) {
                                ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
                            }
                        } catch (Exception e) {
                            // Any failure to start the web screen is turned into a notice instead
                            // of escaping to the outer catch.
                            SystemMsgService.show("链接打开失败，请确认已安装浏览器");
                        }
                    }
                }
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    /**
     * True when the URL contains either story page name; false for null or empty input.
     */
    private static boolean isStoryUrl(String schemaUrl) {
        return !TextUtils.isEmpty(schemaUrl) &&
                (schemaUrl.contains("story-pretail") ||
                schemaUrl.contains("story-course"));
    }

    /**
     * Case-sensitive substring test; false for null or empty input.
     */
    private static boolean isOnlineCoursePurchaseUrl(String schemaUrl) {
        return TextUtils.isEmpty(schemaUrl) ? false : schemaUrl.contains("onlinecourse-purchase");
    }

    private static boolean isNougatPageUrl(String schemaUrl){
        return TextUtils.isEmpty(schemaUrl) ? false : schemaUrl.contains("nougat-page");
    }

    /**
     * Lowercases both sides and tests containment, so the route constant may appear anywhere in
     * the string, query included. An empty constant throws, while an empty input returns false.
     */
    private static boolean matchesScheme(String scheme, String schemeConstant) {
        if (TextUtils.isEmpty(schemeConstant)) {
            throw new RuntimeException("Invalid scheme constants.");
        }
        return TextUtils.isEmpty(scheme) ? false : scheme.toLowerCase().contains(schemeConstant.toLowerCase());
    }

    /**
     * Returns the raw "key=value" pieces after the first '?', or null when there is nothing after
     * it. A query containing '&' is split on it, so "a=1&b=2" gives ["a=1", "b=2"]. A query
     * without '&', such as "a=1", comes back as the single piece ["a=1"]. Values are neither
     * trimmed nor decoded.
     */
    public static String[] splitParams(String url) {
        String[] ss = null;
        int q_mark_index = url.indexOf("?");
        if (q_mark_index != -1 && q_mark_index < url.length() - 1) {
            String parameters = url.substring(q_mark_index + 1);
            parameters = parameters.trim();
            if (parameters.length() > 0) {
                ss = parameters.contains("&") || parameters.split("=") == null || parameters.split("=").length != 2 ?
                        parameters.split("&") : new String[]{parameters};
            }
        }
        return ss;
    }

    /**
     * Splits each piece on every '=' and keeps the first two parts, so "k=x=y" maps k to "x". A
     * piece without '=' (or a null array) throws inside the try, and the map built so far is
     * returned: ["a=1", "b"] gives {a=1}. For a duplicate key, the later value wins.
     */
    public static Map<String, String> toParamMap(String[] params) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            for (String param : params) {
                String[] result = param.split("=");
                map.put(result[0], result[1]);
            }
        } catch (Exception e) {

        }
        return map;
    }


}
