/*
 * Landscape lesson share page: swaps in a landscape layout and a two-line congratulation inviting
 * the user to share with friends.
 */
package com.alvetro.niuwa.module.mcphonics.detail;

import com.alvetro.niuwa.R;

/**
 * 横屏布局的课程分享页面
 */
public class LandScapeNewMcPcLessonSharePageActivity extends NewMcPcLessonSharePageActivity {

    @Override
    protected void setLayout() {
        setContentView(R.layout.landcape_activity_new_mcpc_share_page);
    }

    @Override
    protected void setShareTxt() {
        mShareTxt.setText("恭喜你完成了\r\n快分享给朋友吧");
    }
}
