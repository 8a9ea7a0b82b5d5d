/*
 * Supplies default purchase-page extras when the screen is opened without a URL, then leaves
 * everything else to OneVOnePurchaseActivity.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.content.Intent;
import android.os.Bundle;

import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.share.WebUrls;
import com.alvetro.niuwa.module.webview.InternalWebActivity;

/**
 * The one-on-one course purchase page as the roadmap opens it, with no extras: it fills in the
 * purchase page of the roadmap source for the current baby, then runs as OneVOnePurchaseActivity.
 */
public class OneVOnePayPageActivity extends OneVOnePurchaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // An intent that already carries KEY_URL is left untouched, so callers can still open a
        // different page. A null intent is skipped.
        if (intent != null && !intent.hasExtra(InternalWebActivity.KEY_URL)) {
            // The two %s are filled with the source "Roadmap" and the chosen baby's id.
            intent.putExtra(InternalWebActivity.KEY_URL, String.format(WebUrls.baseUrl + "onlinecourse-purchase.html?source=%s&bid=%s",
                    "Roadmap", UserInfoManager.getInstance().getChosenBabyId()));
            intent.putExtra(InternalWebActivity.KEY_PURCHASE_SOURCE, "Roadmap");
            intent.putExtra(InternalWebActivity.KEY_SHOW_SUSPENSION_, true);
            intent.putExtra(InternalWebActivity.KEY_HIDE_SUSPENSION_SHARE, true);
        }
        // Runs after the extras are added, so they are already on the intent when the superclass's
        // onCreate runs.
        super.onCreate(savedInstanceState);
    }
}
