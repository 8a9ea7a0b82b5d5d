/*
 * Hosts a web game. onCreate sets up a JavaScript web view, runs requestGame() on the io scheduler
 * and loads the returned page URL on the main thread. Subclasses change only which game is
 * requested, by overriding requestGame. Back shows the shared GameExitFragment with this activity
 * as its callback, and only its exit button finishes the screen.
 */
package com.alvetro.niuwa.module.game;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GameTemplete;
import com.alvetro.niuwa.services.SystemMsgService;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Plays a game lesson in landscape: the game named by the "rid" extra is asked of the server and
 * its page is shown. Back pauses with GameExitFragment, whose exit closes the game.
 */
public class GameLandscapeActivity extends BaseActivity implements GameExitFragment.CallBack {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        mWebView = (WebView) findViewById(R.id.game_web);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this web view instead of handing it
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // Kept in the base activity's subscriptions; the request runs on the io scheduler and its
        // result arrives on the main thread, where the web view may be touched.
        getSubscriptions().add(requestGame()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<GameTemplete>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request only shows a network error message; the web view stays
                        // empty, and the user can leave with back.
                        SystemMsgService.showResource(R.string.network_error_tips);
                    }

                    @Override
                    public void onNext(GameTemplete game) {
                        // A response with no data or no url is ignored without a message, which
                        // leaves the screen blank.
                        if (game != null && game.data != null && !TextUtils.isEmpty(game.data.url)) {
                            mWebView.loadUrl(game.data.url);
                        }
                    }
                }));
    }

    /**
     * The request for the game to show.
     */
    protected Observable<GameTemplete> requestGame() {
        // Called once, from onCreate; the "rid" extra is passed on as it is, null included.
        return ApiClient.getInstance().apiService().fetchGame(getIntent().getStringExtra("rid"));
    }

    @Override
    public void onBackPressed() {
        // Reuses any dialog already in the fragment manager, and sets the callback every time
        // because a recreated fragment has none.
        GameExitFragment exit = GameExitFragment.findOrCreateFragment(getSupportFragmentManager());
        exit.setCallBack(this);
        // A second back press while the dialog is up does not add it again.
        if (!exit.isShowing()) {
            exit.show(getSupportFragmentManager());
        }
    }

    @Override
    public void onExitClick() {
        finish();
    }

    /**
     * Resume and cancel leave the game running as it is; the dialog closes itself.
     */
    @Override
    public void onResumeClick() {
    }

    @Override
    public void onCancel() {
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
