/*
 * Demo screen for SuperView: the view opens in its error state, and the error page's refresh
 * button shows a toast, clears every state with hideAll and switches to loading. The error page's
 * back button callback does nothing.
 */
package com.alvetro.niuwa.module;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.widget.customview.OnErrorClickListener;
import com.alvetro.niuwa.common.widget.customview.SuperView;

public class SuperViewActivity extends FragmentActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_superview);
        final SuperView superView = (SuperView) findViewById(R.id.superview);
        // superview 有多重状态，默认 没有任何状态，调用该方法后，出现 ERROR 状态的superview
        superView.showError();

        // 调用监听该error状态superview，例如点击重试后 reload ，然后在superview 状态

        superView.setOnErrorClickListener(new OnErrorClickListener() {
            @Override
            public void onRefreshButtonClick() {
                // 点击重试后，切换到loading模式下
                Toast.makeText(getApplicationContext(), "Super View 使用示范", Toast.LENGTH_SHORT).show();
                // The error state is cleared first so that only the loading state shows.
                superView.hideAll();
                superView.showLoading();
            }

            @Override
            public void onErrorPageBackBtnClick() {

            }
        });
    }
}
