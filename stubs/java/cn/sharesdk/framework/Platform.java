/*
 * Stand-in for Mob ShareSDK's Platform (share and sign-in through WeChat, QQ, Weibo, ...). No
 * platform app or SDK is present: share() and showUser() report to the listener, on the main
 * thread, that the platform is not installed. Nothing is sent anywhere.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class Platform {

    public static final int SHARE_WEBPAGE = 1;
    public static final int SHARE_VIDEO = 2;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here. In ShareSDK it switches sign-in between the platform app and a web page.
     */
    public void SSOSetting(boolean disable) {
    }

    public void share(ShareParams params) {
        reportNotInstalled(ACTION_SHARE);
    }

    public void showUser(String account) {
        reportNotInstalled(ACTION_USER_INFOR);
    }

    public void removeAccount(boolean removeCookie) {
        db.clear();
    }

    private void reportNotInstalled(final int action) {
        final PlatformActionListener target = listener;
        if (target == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                target.onError(Platform.this, action, new IllegalStateException(name + " is not installed"));
            }
        });
    }

    /**
     * What to share: title, text, links, image and kind of content.
     */
    public static class ShareParams {
        /**
         * ShareSDK's ShareParams also has getters; these fields are only set and never read.
         */
        private String title;
        private String text;
        private String url;
        private String titleUrl;
        private String imageUrl;
        private Bitmap imageData;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
