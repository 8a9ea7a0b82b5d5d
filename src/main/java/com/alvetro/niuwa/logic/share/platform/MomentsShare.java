/*
 * Shares to WeChat Moments through ShareSDK. It overrides fillFields so the link is always built
 * from type, product and unit, and the caption is built with the Moments view id as the platform
 * argument. The direct-URL branch of ShareTask is therefore never used here. Call order is
 * bindModel, setListener, then share, and reportShare sends its own analytics event.
 */
package com.alvetro.niuwa.logic.share.platform;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.share.ShareTextBuilder;
import com.alvetro.niuwa.logic.share.ShareUrls;

import java.util.HashMap;

/**
 * Share to wechat moments
 */
public class MomentsShare extends ShareTask {

    public MomentsShare() {
        shareParams = new Platform.ShareParams();
        platform = ShareSDK.getPlatform(WechatMoments.NAME);
    }

    @Override
    public ShareTask setListener(PlatformActionListener listener) {
        platform.setPlatformActionListener(listener);
        return this;
    }

    @Override
    public void share() {
        super.share();
        platform.share(shareParams);
    }


    /**
     * super.prepare must run first because attachImage and the params below read the fields that
     * fillFields sets.
     */
    @Override
    protected void prepare() {
        super.prepare();
        attachImage();
        // The title param receives the ShareTextBuilder caption held in text, and the text param
        // receives the title field.
        shareParams.setTitle(text);
        shareParams.setText(title);
        shareParams.setUrl(url);
        shareParams.setShareType(shareType);
    }

    @Override
    protected void fillFields() {
        url = ShareUrls.buildShareUrl(shareMode.getType(),
                shareMode.getProductId(), shareMode.getUnitId());
        text = ShareTextBuilder.buildShareText(shareMode.getTitle(),shareMode.getSummary(), url,
                shareMode.getType(), R.id.share_to_pengyouquan);
        imageUrl=shareMode.getThumb();
    }

    /**
     * Replaces the base ShareTracker report with a single "Share Success" event: Type is "Circle",
     * ID is the product id, and Source is set only when viralType is 1 to 4.
     */
    @Override
    public void reportShare(){
        HashMap<String,Object> maps=new HashMap<>();
        maps.put("Type","Circle");
        maps.put("ID",shareMode.getProductId());
        switch (shareMode.getViralType()){
            case 2:
                maps.put("Source","Post Fav Watch");
                break;
            case 1:
                maps.put("Source","Post Fav Listen");
                break;
            case 3:
                maps.put("Source","Lock Listen DL");
                break;
            case 4:
                maps.put("Source","Post Fav Post");
                break;
        }
        AnalyticsTracker.getInstance().trackEvent("Share Success",maps);

    }
}
