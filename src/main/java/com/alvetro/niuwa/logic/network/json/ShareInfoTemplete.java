/*
 * Reusable bean that collects what a share screen needs: text fields, an image URL and ids, icon
 * and color values, button and bottom styles, a ratio, and type codes. It only holds state.
 * Nothing in it fills, checks or derives any field, and each numeric field stays 0 until a caller
 * sets it.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

/**
 * @功能：分享版,可重用Bean
 **/
public class ShareInfoTemplete implements Serializable {

    public String mAbstract;  //部分分享 刷新页面需要
    public String mTitle;
    public String mCat;
    public String mAge;
    public String mPid;
    public String topImgUrl;
    public String mThumbUrl;
    public String title;
    public String subTitle;
    public int topImgIcon;
    public int topImgIconPlaceHolder;
    public int mShareType; // 何时生成url 值唯一标示类型
    public int mType;
    public String mShareUrl; // 成功绑定后 之分享url地址
    public String mSource;
    public int mShareBtnStyle;
    public float mRatio;
    public int bottomStyle;
    public int mTitleTxtColor;// 分享标题文字颜色
    public int mShareBtnTxtColor;
    public int mFriendIcon;
    public int mWeiXinIcon;
    public String mSignleBtnTxtStr;

}
