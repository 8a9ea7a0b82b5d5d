/*
 * Carries everything one share needs: identifiers, captions, image and link choices, and analytics
 * tags. Each setter returns this, so callers can chain a whole model in one expression before
 * handing it to ShareTask.bindModel. There is no validation, so unset strings stay null and unset
 * ints stay 0.
 */
package com.alvetro.niuwa.logic.share.model;

/**
 * The Bean represents all the share data needed for a share.
 */
public class ShareMode {

    /**
     * ShareTask switches on this value to choose the share type, caption and title, for example 2
     * for video, 8 for a finished-book title, and 6 or 9 for a summary capped at 60 characters.
     */
    private int type;
    /**
     * This is passed as the platform argument to ShareTextBuilder and ShareTracker when building
     * captions and reporting.
     */
    private int platform;
    private String title;
    private String summary;
    private String url;
    private String thumb;
    private String productId;

    private String category;
    private String age;

    /**
     * When non-empty, ShareTask uses this link, directShareThumb and the summary as they are,
     * instead of building a URL from type, product and unit.
     */
    private String directShareUrl;
    private String directShareThumb;

    /**
     * MomentsShare.reportShare maps 1 to 4 to a Source label; any other value reports no Source.
     */
    private int viralType;
    /**
     * This is passed with type and productId to ShareUrls.buildShareUrl.
     */
    private String unitId;

    /**
     * This is forwarded only to ShareTracker.reportShare.
     */
    private String shareSource;



    public String getUnitId() {
        return unitId;
    }

    public ShareMode setUnitId(String unitId) {

        this.unitId = unitId;
        return this;
    }

    public String getShareSource() {
        return shareSource;
    }

    public ShareMode setShareSource(String shareSource) {
        this.shareSource = shareSource;
        return this;
    }

    public int getViralType() {
        return viralType;
    }

    public ShareMode setViralType(int viralType) {
        this.viralType = viralType;
        return this;
    }

    public String getDirectShareUrl() {
        return directShareUrl;
    }

    public ShareMode setDirectShareUrl(String directShareUrl) {
        this.directShareUrl = directShareUrl;
        return this;
    }

    public String getDirectShareThumb() {
        return directShareThumb;
    }

    public ShareMode setDirectShareThumb(String directShareThumb) {
        this.directShareThumb = directShareThumb;
        return this;
    }

    public String getCategory() {
        return category;
    }

    public ShareMode setCategory(String category) {
        this.category = category;
        return this;
    }

    public String getAge() {
        return age;
    }

    public ShareMode setAge(String age) {
        this.age = age;
        return this;
    }


    public int getPlatform() {
        return platform;
    }

    public ShareMode setPlatform(int platform) {
        this.platform = platform;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ShareMode setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getSummary() {
        return summary;
    }

    public ShareMode setSummary(String summary) {
        this.summary = summary;
        return this;
    }

    public String getThumb() {
        return thumb;
    }

    public ShareMode setThumb(String thumb) {
        this.thumb = thumb;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public ShareMode setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public int getType() {
        return type;
    }

    public ShareMode setType(int type) {
        this.type = type;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public ShareMode setUrl(String url) {
        this.url = url;
        return this;
    }
}
