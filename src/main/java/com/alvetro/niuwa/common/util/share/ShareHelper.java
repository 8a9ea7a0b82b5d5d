/*
 * Wires the shared ShareManager singleton for one screen: it starts sharing for the logged-in
 * user, installs a share callback that ignores both outcomes, and installs an action listener that
 * opens the deep-link target carried by a ShareInfoTemplate. clearShareListener sets that listener
 * back to null.
 */
package com.alvetro.niuwa.common.util.share;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.alvetro.niuwa.common.dialog.Callback;
import com.alvetro.niuwa.logic.deeplink.DeepLinkRouter;
import com.alvetro.niuwa.logic.network.json.ShareInfoTemplate;
import com.alvetro.niuwa.logic.share2.ShareManager;
import com.alvetro.niuwa.logic.share.callback2.ShareCallback;

public class ShareHelper {

    public static void setupShare(final FragmentManager fragmentManager, final Fragment fragment, final Activity activity) {
        ShareManager.getInstance().shareLoggedInUser(fragmentManager);
        ShareManager.getInstance().setCallback(new ShareCallback() {
            @Override
            public void onShareFailure() {
            }

            @Override
            public void onShareSuccess() {
            }
        });

        ShareManager.getInstance().setShareActionListener(new Callback() {
            @Override
            public void onResult(Object shareObj) {
                // instanceof filters out null and any other result type, so only a
                // ShareInfoTemplate is acted on.
                if (shareObj instanceof ShareInfoTemplate) {
                    ShareInfoTemplate shareInfo = (ShareInfoTemplate) shareObj;
                    // isAdded keeps the link from opening once the fragment is no longer attached
                    // to its activity, and a null data field means there is no target to open.
                    if (shareInfo.data != null && fragment.isAdded()) {
                        DeepLinkRouter.open(activity, shareInfo.data.target);
                    }
                }
            }

            @Override
            public void onDone() {

            }
        });
    }

    /**
     * The listener installed by setupShare holds the fragment and activity; this replaces it with
     * null.
     */
    public static void clearShareListener() {
        ShareManager.getInstance().setShareActionListener(null);
    }

}
