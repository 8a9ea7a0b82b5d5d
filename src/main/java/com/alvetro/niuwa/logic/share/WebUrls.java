/*
 * Holds the web host and the string templates that share code formats into page links and share
 * captions. Most entries are String.format patterns whose %s slots are filled in order. Only
 * baseUrl and storyPretailUrl are computed from other values. Interface constants are set once
 * when the interface loads, so the host depends on the test flag at that moment.
 */
package com.alvetro.niuwa.logic.share;

import com.alvetro.niuwa.common.util.build.SdkConfig;
import com.alvetro.niuwa.logic.network.ApiUrls;

/**
 * Interface fields are implicitly static final, so domain is fixed from SdkConfig.TEST_MODE when
 * this interface is first loaded and does not change at runtime.
 */
public interface WebUrls {
    //web主地址
    String domain = SdkConfig.TEST_MODE ? "dev.readalong.example" : "readalong.example";
    /**
     * The scheme-qualified host goes through ApiUrls.serverUrl and gets a trailing slash, so
     * relative templates such as lesson-report.html can be appended directly.
     */
    String baseUrl = ApiUrls.serverUrl("https://" + domain) + "/";

    //分享课程
    String unitShareUnlockUrl = "/unit-shareunlock.html?unit_id=%s";

    //课后报告
    String lessonReportUrl = "lesson-report.html?lid=%s&baby_id=%s";

    //课程购买
    String lessonPurchaseUrl = "lesson-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s";

    //育儿课程
    String parentingPurchaseUrl = "parenting-purchase.html?baby_id=%s&type=%s&lid=%s&plan=%s";

    //课程分享
    String lessonShareUrl = "lesson-share.html?lid=%s&bid=%s&plan=%s";

    //在线课程购买
    String onlineCoursePurchaseUrl = "onlinecourse-purchase.html?source=%s&bid=%s";

    //课堂入口
    String classroomEntryUrl = "classroom-entry.html?role=%s";

    //问题与反馈
    String appFaqUrl = "/app-faq.html";

    //打卡常见问题
    String checkinFaqUrl = "/checkin-faq.html";

    //打卡
    String checkinShareUrl = "/checkin-share.html?user_id=%s&baby_id=%s";

    //  课程包分享
    String lessonReferralUrl = "lesson-referral.html?uid=%s&oid=%s";

    // 续费
    String memberRenewalUrl = "member-renewal.html";

    // 音标课程购买
    String phonicsPurchaseUrl = "/newphoni-purchase.html";

    //关于页
    String aboutUrl = "about.html?appVersion=%s";

    //断舍离
    String friendCutoffUrl = "friend-cutoff.html?uid=%s&bid=%s&courseid=%s";

    //超值VIP页面
    String vipIntroUrl = "vip-intro.html";

    //报名介绍页面
    String enrollIntroUrl = "enroll-intro.html";

    //课程预览链接, 参数为rid+user_id+baby_id
    String coursePreviewWithBabyUrl = "course/preview.html?rid=%s&user_id=%s&baby_id=%s&isfromapp=%s";

    //课程预览链接
    String coursePreviewUrl = "course/preview.html?rid=%s&isfromapp=%s";

    //单元试听链接生成
    String unitPreviewUrl = "/unit-preview.html?unitid=%s&uid=%s&bid=%s";

    /**
     * This is the same preview page as coursePreviewWithBabyUrl without a baby id; it takes three
     * slots: rid, user_id, isfromapp.
     */
    String coursePreviewWithUserUrl = "course/preview.html?rid=%s&user_id=%s&isfromapp=%s";

    /**
     * It takes two slots in order: rid, then baby_id.
     */
    String storyPreviewUrl = "story-preview.html?rid=%s&baby_id=%s";

    //普通分享内容生成
    String watchShareTitle = "我和我宝贝正在看《%s》";
    /**
     * It takes two slots: the title inside the book brackets, then a value placed just before the
     * fixed attribution.
     */
    String watchShareText = "我和我宝贝正在看《%s》！%s（来自@小书虫英语 专注0-6宝宝英语启蒙）";
    String listenShareTitle = "我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！";
    /**
     * It takes three slots: the name before 的单曲, the title inside the brackets, then a value
     * before the attribution.
     */
    String listenShareText = "我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！%s（来自@小书虫英语 专注0-6宝宝英语启蒙）";
    String courseFinishedText = "%s完成了\"%s\"课程!";
    String courseLearningText = "%s在学习\"%s\"课程!";
    /**
     * It takes three slots: the companion's name, the course name, then a trailing value before
     * the attribution.
     */
    String courseLearnedShareText = "【英语启蒙Get!】我和%s学习了<%s>课程！%s（分享自 @小书虫英语 专注0-6岁英语启蒙）";
    String recommendCourseTitle = "推荐课程 %s ！";
    String recommendCourseText = "推荐你和宝贝一个英语启蒙课程 %s";
    String recommendCourseShareText = "推荐你和宝贝一个英语启蒙课程 %s ！%s（分享自 @小书虫英语 专注0-6岁英语启蒙）";
    String shareSuffixText = "%s %s（分享自 @小书虫英语 专注0-6岁英语启蒙）";
    String previewPath = "/preview.html?";
    /**
     * releaseHost and devHost repeat the two hosts that domain chooses between, but they are plain
     * literals and ignore the test flag.
     */
    String releaseHost = "readalong.example";
    String devHost = "dev.readalong.example";
    String appDownloadUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa";
    String appRecommendText = "我正在用@小书虫英语，宝贝英语启蒙神器，随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。你也试试哟: %s";
    String bookFinishedTitle = "我和%s读完英语绘本%s!";
    String bookReadText = "赶快和宝贝一起来读吧!%s";
    String bookReadShareText = "赶快和宝贝一起来读吧!%s 分享自 @小书虫英语 专注0-6岁英语启蒙）";
    /**
     * Unlike the relative templates, this one is already joined with baseUrl, so it is absolute
     * and fixed at load time.
     */
    String storyPretailUrl = baseUrl + "story-pretail.html";
}
