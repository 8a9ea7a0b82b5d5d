/*
 * A reward popup fragment. The host finds or creates it by tag, passes the Guavatar and sub-lesson
 * id with setGuavatar, sets a DismissListener and calls show(). onCreateView fills the view from
 * the gift and logs a view event, and onDismiss forwards every close to the listener. The data and
 * the listener live only in fields, so they must be set before show() and are lost if the fragment
 * is recreated.
 */
package com.alvetro.niuwa.module.game;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.Guavatar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the Guavatar gift that a finished sub lesson earned: its picture, title and how many of
 * the limit the baby has. Closing it, by its button or back, reaches the DismissListener.
 */
public class GuavatarRewardDialog extends DialogFragment {

    public static final String FRAGMENT_TAG = GuavatarRewardDialog.class.getCanonicalName();

    public interface DismissListener {
        void onDismiss();
    }

    /**
     * Read only in onCreateView, so setGuavatar has to come before the view is built; a null
     * Guavatar or gift leaves the texts the layout already has.
     */
    private Guavatar mGuavatar;
    /**
     * Sent as the "ID" property of the analytics event; it may be null.
     */
    private String mSubLessonId;
    private DismissListener mDismissListener;

    /**
     * Returns the instance already in the manager when there is one, so at most one reward popup
     * exists under the tag.
     */
    public static GuavatarRewardDialog findOrCreateFragment(FragmentManager fm) {
        GuavatarRewardDialog fragment = (GuavatarRewardDialog) fm.findFragmentByTag(FRAGMENT_TAG);
        return fragment != null ? fragment : new GuavatarRewardDialog();
    }

    public void setGuavatar(Guavatar guavatar, String subLessonId) {
        mGuavatar = guavatar;
        mSubLessonId = subLessonId;
    }

    public void setDismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    public void show(FragmentManager fm) {
        // A dialog that is already added is not added again; a commit that throws is swallowed,
        // and nothing is shown.
        if (!isAdded()) {
            try {
                fm.beginTransaction().add(this, FRAGMENT_TAG).commitAllowingStateLoss();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_guavatar_reward, container, false);
        Guavatar.Gift gift = mGuavatar != null ? mGuavatar.gift : null;
        // The count joins has and limit with a slash, so has 3 and limit 5 reads "3/5".
        if (gift != null) {
            if (!TextUtils.isEmpty(gift.thmb)) {
                // An empty thumbnail URL skips the image load and leaves the image view as the
                // layout has it.
                ImageLoader.getInstance().displayImage(gift.thmb, (ImageView) view.findViewById(R.id.reward_thmb),
                        ImageOptionsProvider.getInstance().getImageOptions());
            }
            ((TextView) view.findViewById(R.id.reward_title)).setText(gift.ttl);
            ((TextView) view.findViewById(R.id.reward_count)).setText(gift.has + "/" + gift.limit);
        }
        view.findViewById(R.id.reward_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing, by this button or by back, ends in onDismiss, which tells the listener.
                dismissAllowingStateLoss();
            }
        });
        // The event is sent each time the view is created, so a recreated dialog logs it again.
        Map<String, Object> props = new HashMap<>();
        props.put("ID", mSubLessonId);
        AnalyticsTracker.getInstance().trackEvent("Guavatar Reward View", props);
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, so the listener is called once per close, whatever caused it.
        super.onDismiss(dialog);
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }
}
