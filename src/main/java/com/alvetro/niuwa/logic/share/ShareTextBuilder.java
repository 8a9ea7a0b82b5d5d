/*
 * Builds the share summary text from a content type code and a target platform view id. Weibo
 * variants embed the URL and a signature line, while most other platforms get shorter text without
 * the URL. Some types read the chosen baby's nickname from UserInfoManager. Types without a case
 * return null.
 */
package com.alvetro.niuwa.logic.share;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.login.UserInfoManager;

public class ShareTextBuilder {

    /**
     * 构建一个分享内容
     */
    public static String buildShareText(String mTitle, String mAbst, String url, int mType, int toPlatform) {
        // mAbst is overwritten and returned. The input summary survives unchanged only for type 0
        // sent to QQ and for type 3 sent anywhere other than weibo.
        switch (mType) {
            case 0:
                if (toPlatform == R.id.share_to_weibo) {
                    mAbst = String.format("%s %s（分享自 @示例英语APP官博 专注0-6岁英语启蒙）", mAbst, url);
                } else if (toPlatform != R.id.share_to_qq) {
                    // For example, title "T" and summary "A" give "T A".
                    mAbst = mTitle + " " + mAbst;
                }
                break;
            case 1:
                if (toPlatform == R.id.share_to_weibo) {
                    // The incoming summary fills the first slot and the title the second.
                    mAbst = StringUtils.format("我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！%s（来自@示例英语APP官博 专注0-6宝宝英语启蒙）", mAbst, mTitle, url);
                } else {
                    mAbst = StringUtils.format("我和我宝贝正在听%s的单曲《%s》来磨英语耳朵！", mAbst, mTitle);
                }
                break;
            case 2:
                if (toPlatform == R.id.share_to_weibo) {
                    mAbst = StringUtils.format("我和我宝贝正在看《%s》！%s（来自@示例英语APP官博 专注0-6宝宝英语启蒙）", mTitle, url);
                } else {
                    mAbst = StringUtils.format("我和我宝贝正在看《%s》", mTitle);
                }
                break;
            case 3:
                if (toPlatform == R.id.share_to_weibo) {
                    // Type 3 on weibo ignores the title, summary and url, and uses a fixed app
                    // download link.
                    mAbst = String.format("我正在用@示例英语APP官博，宝贝英语启蒙神器，随时随地创造英语氛围，帮助不同程度的爸妈们轻松完成宝贝的英语启蒙。你也试试哟: %s", "http://a.app.qq.com/o/simple.jsp?pkgname=com.alvetro.niuwa");
                }
                break;
            case 6:
                if (toPlatform == R.id.share_to_weibo) {
                    mAbst = String.format("推荐你和宝贝一个英语启蒙课程 %s ！%s（分享自 @示例英语APP官博 专注0-6岁英语启蒙）", mTitle, url);
                } else if (toPlatform == R.id.share_to_group) {
                    mAbst = String.format("推荐课程 %s ！", mTitle);
                } else {
                    // The extra "" argument is ignored because the pattern has only one %s.
                    mAbst = String.format("推荐你和宝贝一个英语启蒙课程 %s", mTitle, "");
                }
                break;
            case 5:
                // The nickname comes from UserInfoManager. If it is null, String.format prints it
                // as "null".
                String baby = UserInfoManager.getInstance().getChosenBabyNick();
                if (toPlatform == R.id.share_to_weibo) {
                    mAbst = String.format("【英语启蒙Get!】我和%s学习了<%s>课程！%s（分享自 @示例英语APP官博 专注0-6岁英语启蒙）",
                            baby, mTitle, url);
                } else {
                    mAbst = String.format("%s完成了\"%s\"课程!", baby, mTitle);
                }
                break;
            case 7:
                String nick = UserInfoManager.getInstance().getChosenBabyNick();
                if (toPlatform == R.id.share_to_weibo) {
                    mAbst = String.format("【英语启蒙Get!】我和%s学习了<%s>课程！%s（分享自 @示例英语APP官博 专注0-6岁英语启蒙）",
                            nick, mTitle, url);
                } else {
                    mAbst = String.format("%s在学习\"%s\"课程!", nick, mTitle);
                }
                break;
            case 8:
                if (toPlatform == R.id.share_to_weibo) {
                    mAbst = String.format("赶快和宝贝一起来读吧!%s 分享自 @示例英语APP官博 专注0-6岁英语启蒙）", url);
                } else {
                    // Formatting with "" leaves only the sentence, so non-weibo targets get no
                    // link.
                    mAbst = String.format("赶快和宝贝一起来读吧!%s", "");
                }
                break;
            case 12:
                // These are the same texts as type 6, with the group check first. The results
                // match because the two ids are distinct.
                if (toPlatform == R.id.share_to_group) {
                    mAbst = String.format("推荐课程 %s ！", mTitle);
                } else if (toPlatform == R.id.share_to_weibo) {
                    mAbst = String.format("推荐你和宝贝一个英语启蒙课程 %s ！%s（分享自 @示例英语APP官博 专注0-6岁英语启蒙）", mTitle, url);
                } else {
                    mAbst = String.format("推荐你和宝贝一个英语启蒙课程 %s", mTitle, "");
                }
                break;
            default:
                // Types without a case, such as 4 or 9, yield null, so callers must handle a
                // missing summary.
                mAbst = null;
                break;
        }

        return mAbst;
    }
}
