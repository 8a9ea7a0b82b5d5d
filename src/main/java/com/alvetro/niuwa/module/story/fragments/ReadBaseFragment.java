/*
 * Base fragment for the story screens that gives subclasses host-activity callbacks, a one-time
 * layout hook, click wiring helpers and activity accessors. onAttach stores the host activity as
 * the close listener and as the story opener when it implements those interfaces. A subclass calls
 * listenForGlobalLayout on one view. The first layout pass then runs onDidLayOutFirstTime, after
 * which the listener is removed so another view can be registered. Subclasses that wire views with
 * makeThisOnClickListener must override onClick, because the base version throws.
 */
package com.alvetro.niuwa.module.story.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.alvetro.niuwa.MyApplication;
import com.alvetro.niuwa.module.story.StoryBaseActivity;
import com.alvetro.niuwa.module.story.data.Analytics;
import com.alvetro.niuwa.module.story.data.internal.StoryInfo;
import com.alvetro.niuwa.module.story.helpers.CompatibilityHelper;

public abstract class ReadBaseFragment extends Fragment implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {

    /**
     * Implemented by the host activity, which onAttach stores in mCloseTouchedListener.
     */
    public interface OnCloseTouchedListener {
        void onCloseTouched(Fragment thisFragment);
    }

    public interface StoryOpener {
        void openStory(StoryInfo storyInfo, Analytics.StorySelectLocation location, String region);
    }

    /**
     * onAttach leaves these null when the activity does not implement the matching interface, so
     * callers must check before use.
     */
    protected OnCloseTouchedListener mCloseTouchedListener;
    protected StoryOpener mStoryOpener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof OnCloseTouchedListener) {
            mCloseTouchedListener = (OnCloseTouchedListener) activity;
        }

        if (activity instanceof StoryOpener) {
            mStoryOpener = (StoryOpener) activity;
        }
    }

    /**
     * The single view being observed; it is non-null only between listenForGlobalLayout and the
     * first onGlobalLayout callback.
     */
    private View mGlobalLayoutListenView = null;

    /**
     * Registering the same view again does nothing, and so does passing null when nothing is
     * pending; a different view while one is pending throws.
     */
    protected void listenForGlobalLayout(View view) {
        if (mGlobalLayoutListenView != view) {
            if (mGlobalLayoutListenView != null) {
                throw new RuntimeException("listenForGlobalLayout was already called on another view");
            }

            mGlobalLayoutListenView = view;
            mGlobalLayoutListenView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    @Override
    public final void onGlobalLayout() {
        onDidLayOutFirstTime();

        if (mGlobalLayoutListenView == null) {
            throw new RuntimeException("onGlobalLayout() was called even though " +
                    "mGlobalLayoutListenView is unset.");
        }

        CompatibilityHelper.removeGlobalLayoutListener(this, mGlobalLayoutListenView);
        // Clearing the field lets listenForGlobalLayout accept a new view later.
        mGlobalLayoutListenView = null;
    }

    protected void onDidLayOutFirstTime() {}

    /**
     * With strict set, a missing id throws; otherwise it is silently skipped and only a found view
     * is passed to the View overload.
     */
    protected void makeThisOnClickListener(ViewGroup layout, int buttonId, boolean strict) {
        View button = layout.findViewById(buttonId);
        if (button == null) {
            if (strict) {
                throw new RuntimeException("View does not exist. Id: " + buttonId);
            }
        } else {
            makeThisOnClickListener(button, strict);
        }
    }

    protected void makeThisOnClickListener(ViewGroup layout, int buttonId) {
        // By default, we require that the view exists.
        makeThisOnClickListener(layout, buttonId, true);
    }

    protected void makeThisOnClickListener(View view, boolean strict) {
        if (view == null) {
            if (strict) {
                throw new RuntimeException("Null view passed to makeThisOnClickListener.");
            }
        } else {
            view.setOnClickListener(this);
        }
    }

    protected void makeThisOnClickListener(View view) {
        makeThisOnClickListener(view, true);
    }

    @Override
    public void onClick(View view) {
        // Any subclass that registers itself as a click listener has to override this without
        // calling super.
        throw new RuntimeException("Must override FarFariaFragment.onClick " +
                "(and don't call super.onClick in the override method!)");
    }

    protected void hideView(View v) {
        // This is null-safe, and GONE also removes the view's space from the layout.
        if(v != null) v.setVisibility(View.GONE);
    }


    @Nullable
    protected MyApplication getMyApplication() {
        Activity activity = getActivity();
        // Returns null when the fragment is detached, since getActivity is then null.
        return (activity == null) ? null : (MyApplication) activity.getApplication();
    }

    @Nullable
    protected StoryBaseActivity getReaderBaseActivity() {
        // The cast throws if the host is not a StoryBaseActivity.
        return (StoryBaseActivity) getActivity();
    }

    protected void goToUrl(String url) {
        // ACTION_VIEW with the parsed URI lets the system choose the app; the fragment must be
        // attached, because its activity starts the intent.
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        assert getActivity() != null;
        getActivity().startActivity(i);
    }
}
