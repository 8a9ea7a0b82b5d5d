package com.alvetro.niuwa.module.story.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.alvetro.niuwa.module.story.data.internal.StoryInfo;

public class GetReaderHelper {

    public static void getOrOpenReader(Activity activity) {
        getOrOpenReader(activity, null);
    }

    public static void getOrOpenReader(Activity activity, StoryInfo story) {
        if (isJLGLInstalled(activity)) {
            String url = "farfaria://";
            if (story != null) {
                url += "openStory?id=" + story.get_id();
            }
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    public static boolean isJLGLInstalled(Context context) {
        boolean installed;
        PackageManager pm = context.getPackageManager();
        // getPackageInfo throws NameNotFoundException for an absent package, and that exception is
        // the only way this method reports false.
        try {
            pm.getPackageInfo("com.alvetro.niuwa", PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
