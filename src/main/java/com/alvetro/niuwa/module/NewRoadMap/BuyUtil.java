/*
 * Static helpers that log an "Item Purchase View" analytics event and open a purchase or renewal
 * web page. Each builds the page URL from WebUrls.baseUrl, adds the chosen baby id where the URL
 * needs it, and passes display options to the web activity as Intent extras. goPurchaseRoadMap
 * logs before navigating, while goByOneVOneCourse navigates first and logs after. The renewal and
 * L1PH 1v1 entries add FLAG_ACTIVITY_NEW_TASK and a slide transition when the caller is an
 * Activity.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;
import com.alvetro.niuwa.module.webview.InterwebLandscapeActivity;

import java.util.HashMap;
import java.util.Map;

public class BuyUtil {
    private static String TAG = BuyUtil.class.getSimpleName();

    /**
     * url is a format template filled in order with baby id, lv, libid and plan; e.g. the
     * parenting template becomes ...?baby_id=<baby>&type=<lv>&lid=<libid>&plan=<plan>, so its type
     * parameter carries lv, not type.
     */
    public static void goPurchaseRoadMap(Context context, String libid, String type, String plan, String lv, boolean isLv1, String url) {
        Map<String, Object> amplitudeData = new HashMap<String, Object>();
        boolean isMember = false;

        // 记录Amplitude数据
        isMember = UserInfoManager.getInstance().isMember();
        // Members are tagged only as a member purchase; non-members record the item id, or "none"
        // when libid is empty, plus a type that is MC or Phonics on level 1 and the lv string
        // otherwise.
        if (isMember) {
            amplitudeData.put("Type", "Member Purchase");
        } else {
            amplitudeData.put("Item_id", TextUtils.isEmpty(libid)? "none" : libid);
            if (isLv1) {
                amplitudeData.put("Type", "MC".equals(type) ? "MC" : "Phonics");
            } else {
                amplitudeData.put("Type", lv);
            }
        }
        amplitudeData.put("AB Test", plan);
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", amplitudeData);

        // 跳转到流程页
        String baby_id = UserInfoManager.getInstance().getChosenBabyId();
        Intent intent = new Intent(context, InterwebLandscapeActivity.class);
        String newUrl = String.format(WebUrls.baseUrl + url, baby_id, lv, libid, plan);
        intent.putExtra("key_url", newUrl);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("SUSPENSION_BACK_RECOURSE_ID", R.drawable.icon_close_white);
        intent.putExtra("KEY_SHOW_SUSPENSION_TOP_MARGIN", DensityUtil.dpToPx(0));
        intent.putExtra("KEY PLAN", plan);
        intent.putExtra("KEY_LANDSCAPE", true);


        // Follows the same choice as the analytics Type, except that a level-1 non-member passes
        // the raw type here instead of the MC/Phonics label.
        if (isMember) {
            intent.putExtra("LESSON TYPE", "Member Purchase");
        } else if (isLv1) {
            intent.putExtra("LESSON TYPE", type);
        } else {
            intent.putExtra("LESSON TYPE", lv);
        }

        context.startActivity(intent);
    }

    public static void goByOneVOneCourse(Context ctx, String libid, String type) {
        String baby_id = UserInfoManager.getInstance().getChosenBabyId();
        // libid fills source and the chosen baby id fills bid; the page is opened through
        // DeepLinkRouter rather than an explicit Intent.
        String path = String.format(WebUrls.baseUrl + "onlinecourse-purchase.html?source=%s&bid=%s", libid, baby_id);
        DeepLinkRouter.open(ctx, path);

        Map<String, Object> amplitudeData = new HashMap<String, Object>();
        amplitudeData.put("1v1ID", "1v1");
        amplitudeData.put("Type", type);
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", amplitudeData);
    }

    //优享会员续费
    public static void goMemberRenewal(Context ctx) {
        Map<String, Object> amplitudeData = new HashMap<String, Object>();
        amplitudeData.put("Type", "Member Renewal");
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", amplitudeData);

        // Opens the portrait InternalWebActivity; FLAG_ACTIVITY_NEW_TASK lets the start work from
        // a context that is not an Activity.
        Intent intent = new Intent();
        intent.setClass(ctx, InternalWebActivity.class);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("LESSON TYPE", "Member Renewal");

        String url = String.format(WebUrls.baseUrl + "member-renewal.html");
        intent.putExtra("key_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
        // A transition can only be overridden on an Activity, so other contexts start the page
        // with the default animation.
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }

    //L1PH一对一入口
    public static void goL1Ph1v1(Context ctx) {
        Map<String, Object> amplitudeData = new HashMap<String, Object>();
        amplitudeData.put("Type", "L1PH1v1");
        AnalyticsTracker.getInstance().trackEvent("Item Purchase View", amplitudeData);

        String url = String.format(WebUrls.baseUrl + "/newphoni-purchase.html");
        Intent intent = new Intent();
        // Opens OneVOneForeignClassActivity in landscape, with the same suspension and share
        // extras as the other web pages.
        intent.setClass(ctx, OneVOneForeignClassActivity.class);
        intent.putExtra("key_url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("LESSON TYPE", "L1PH1v1");
        intent.putExtra("HIDE SUSPENSION SHARE", true);
        intent.putExtra("KEY_SHOW_SUSPENSION_", true);
        intent.putExtra("KEY_LANDSCAPE", true);
        ctx.startActivity(intent);
        if (ctx instanceof Activity) {
            ((Activity) ctx).overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
        }
    }
}
