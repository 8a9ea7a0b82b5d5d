/*
 * Shows a single-column wheel picker as a dialog and reports the user's choice through
 * WheelDialogCallback. getOrCreate copies a WheelDialogConfig into fragment arguments, and
 * onCreate rebuilds the config from them, so the settings survive the fragment being recreated.
 * onCreateView adds a WheelView with one padding row and translates its reported positions back to
 * list indices in selectedIndex. Confirm and cancel buttons, back press and outside touch all end
 * in dismissSafely, which leads to onDismiss2. isShown stops show from adding the fragment twice
 * between show and dismissal.
 */
package com.alvetro.niuwa.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.wheelview.WheelView;
import com.alvetro.niuwa.logic.limit.VideoTimeControl;

import java.util.ArrayList;
import java.util.List;

public class WheelDialogFragment extends DialogFragment {

    public final static String KEY_HAS_BUTTONS      =   "HAS_BUTTONS";
    public final static String KEY_TITLE            =   "TITLE";
    public final static String KEY_SUBTITLE         =   "SUBTITLE";
    public final static String KEY_DATA_SOURCE      =   "DATA_SOURCE";
    public final static String KEY_SELECT_INDEX     =   "INT_SELECT_INDEX";
    public final static String KEY_GRAVITY          =   "GRAVITY";
    private final static String KEY_SHOW_TOP_TITLES =   "KEY_SHOW_TOP_TITLES";

    private static final String SIMPLE_CLASS_NAME = WheelDialogFragment.class.getSimpleName();
    private static final String CANONICAL_CLASS_NAME = WheelDialogFragment.class.getCanonicalName();

    // Views
    private TextView titleView;
    private TextView subtitleView;
    private Button confirmButton;
    private Button cancelButton;
    private ViewGroup wheelContainer;
    private ViewGroup buttonGroup;
    private WheelView wheelView;

    // Others
    private WheelDialogConfig config;
    private WheelDialogCallback callback;
    /**
     * Zero-based index of the current choice, seeded from the config and updated by the wheel
     * listener; onConfirm receives it.
     */
    private int selectedIndex;
    /**
     * Set true by show and reset in onDismiss, so a second show before dismissal adds nothing.
     */
    private boolean isShown = false;

    /**
     * Button click listener
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Cancel calls onCancel2 and Confirm calls onConfirm, each before dismissing, and the
            // dismissal then also triggers onDismiss2.
            switch (v.getId()) {
                case R.id.cancel: {
                    if (callback != null) {
                        callback.onCancel2();
                    }
                    dismissSafely();
                    break;
                }
                case R.id.confirm: {
                    if (callback != null) {
                        callback.onConfirm(WheelDialogFragment.this.selectedIndex);
                    }
                    dismissSafely();
                    break;
                }
            }
        }
    };


    @Nullable
    public static WheelDialogFragment findFragment(@NonNull FragmentManager fm) {
        WheelDialogFragment fragment = (WheelDialogFragment) fm.findFragmentByTag(CANONICAL_CLASS_NAME);
        return fragment;
    }

    /**
     * When a fragment with the tag already exists, it is returned as it is and the given config is
     * ignored.
     */
    public static WheelDialogFragment getOrCreate(@NonNull FragmentManager fm, @NonNull WheelDialogConfig config) {
        WheelDialogFragment fragment = findFragment(fm);
        if (fragment == null) {
            fragment = new WheelDialogFragment();
            Bundle arguments = new Bundle();
            arguments.putBoolean(KEY_HAS_BUTTONS, config.hasButtons());
            arguments.putString(KEY_TITLE, config.getTitle());
            arguments.putString(KEY_SUBTITLE, config.getSubtitle());
            // Copies the list into a new ArrayList, so the config's data source must not be null.
            // Later changes to the caller's list do not reach the dialog.
            arguments.putStringArrayList(KEY_DATA_SOURCE, new ArrayList<String>(config.getDataSource()));
            arguments.putInt(KEY_SELECT_INDEX, config.getSelectIndex());
            arguments.putInt(KEY_GRAVITY, config.getGravity());
            // Stored under a literal key, not one of the KEY_ constants, so onCreate must read the
            // same string back.
            arguments.putString("remaining_time", config.getRemainingTime());
            arguments.putBoolean(KEY_SHOW_TOP_TITLES, config.isShowTopTitles());
            fragment.setArguments(arguments);
        }
        return fragment;
    }

    public void show(@NonNull FragmentManager fm) {
        try {
            FragmentTransaction ft = fm.beginTransaction();
            // isShown is set even when the fragment was already added, so it reflects the request
            // to show. If beginTransaction throws IllegalStateException, isShown stays unchanged.
            if (!isShown && !isAdded()) {
                ft.add(this, CANONICAL_CLASS_NAME);
                ft.commitAllowingStateLoss();
            }
            isShown = true;
        } catch (IllegalStateException e) {
        }
    }

    public void dismissSafely() {
        // Dismissing a fragment that is not attached to a manager is skipped, so calling this
        // twice, from the buttons and then from onCancel, is harmless.
        if (!isAdded()) return;
        dismissAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.FullScreenDialog);
        // Arguments are required: a fragment built without getOrCreate has none, and the builder
        // calls below would throw a NullPointerException.
        Bundle bundle = getArguments();
        config = new WheelDialogConfig()
                .setDataSource(bundle.getStringArrayList(KEY_DATA_SOURCE))
                .setTitle(bundle.getString(KEY_TITLE))
                .setSubtitle(bundle.getString(KEY_SUBTITLE))
                .setHasButtons(bundle.getBoolean(KEY_HAS_BUTTONS, false))
                .setSelectIndex(bundle.getInt(KEY_SELECT_INDEX, 0))
                .setGravity(bundle.getInt(KEY_GRAVITY, Gravity.CENTER))
                .setRemainingTime(bundle.getString("remaining_time"))
                .setShowTopTitles(bundle.getBoolean(KEY_SHOW_TOP_TITLES));
        // Starts from the configured index, so confirming without touching the wheel returns that
        // index.
        selectedIndex = config.getSelectIndex();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Width is 90% of the screen, for example 1080 * 9 / 10 = 972 pixels. Height wraps the
        // content.
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
                // Gravity comes from the config, which defaults to Gravity.CENTER.
                window.setGravity(config.getGravity());
                dialog.setCanceledOnTouchOutside(true);
            }
        }
    }

    @Override
    public
    @NonNull
    Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // The animation style is assigned to the window's layout parameters before the dialog is
        // returned.
        final WindowManager.LayoutParams attributes = dialog.getWindow().getAttributes();
        // set animation style for the dialog
        attributes.windowAnimations = R.style.FullScreenExpandCollapseTransDialogStyle;


        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // inflate layout and bind views
        View view = inflater.inflate(R.layout.layout_wheelview_dialog, container, false);
        wheelContainer = (LinearLayout) view.findViewById(R.id.container);
        confirmButton = (Button) view.findViewById(R.id.confirm);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        buttonGroup = (ViewGroup) view.findViewById (R.id.btn_group);
        titleView = (TextView) view.findViewById(R.id.title);
        subtitleView = (TextView) view.findViewById(R.id.subtitle);

        // initialization
        wheelView = new WheelView(getActivity());
        // An offset of 1 pads the wheel with one row, and the listener and selectIndex shift by
        // one to match it.
        wheelView.setOffset(1);
        wheelContainer.addView(wheelView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        wheelView.setItems(config.getDataSource());
        // apply the initial selection after a short delay
        wheelContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Passes the configured index to the wheel unchanged. If the fragment is destroyed
                // within the 500 ms, this still runs against the detached wheel.
                wheelView.setSelection(config.getSelectIndex());
            }
        }, 500);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Maps the wheel's position back to a list index: a reported 3 is stored as 2, and
                // onConfirm then receives 2.
                WheelDialogFragment.this.selectedIndex = selectedIndex - 1;
            }
        });
        // 限时控制开启且需要显示顶部标题时，显示剩余时间
        if (VideoTimeControl.getInstance().isTimeControlOn() && config.isShowTopTitles()) {
            subtitleView.setText("剩余时间" + config.getRemainingTime() + "分钟");
        } else {
            subtitleView.setVisibility(View.GONE);
        }

        // A null or empty title hides the title row completely.
        if (TextUtils.isEmpty(config.getTitle())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(config.getTitle());
        }
        // Without buttons no listener is attached, so the choice is never confirmed; only
        // onCancel2 and onDismiss2 reach the callback.
        if (config.hasButtons()) {
            buttonGroup.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(buttonClickListener);
            confirmButton.setOnClickListener(buttonClickListener);
        } else {
            buttonGroup.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Held strongly, unlike the weak reference in the share dialog. It is not saved, so a
     * recreated fragment has no callback until this is called again.
     */
    public void setCallback(WheelDialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back press and outside touch also call onCancel2, then dismiss, which leads on to
        // onDismiss2.
        if (callback != null) { callback.onCancel2(); }
        dismissSafely();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Called after every dismissal path, including confirm and cancel, so a callback sees
        // onDismiss2 last.
        if (callback != null) { callback.onDismiss2(); }
        isShown = false;
    }

    public boolean isShown() {
        return isShown;
    }

    /**
     * Takes a zero-based list index and adds the wheel's one-row offset. Before onCreateView has
     * run, the call does nothing.
     */
    public void selectIndex(int selectIndex) {
        if (wheelView != null) {
            wheelView.setSelection(selectIndex + 1);
        }
    }

    // ======================================= WheelDialogConfig =======================================
    public static class WheelDialogConfig {
        /**
         * Plain builder of dialog settings. Each setter returns this so calls can be chained, as
         * onCreate does. getOrCreate copies every field into arguments.
         */
        private String title;
        private String subtitle;
        private List<String> dataSource;
        private boolean hasButtons;
        private int selectIndex;
        /**
         * Used when no gravity is set, and onCreate uses the same default when the argument is
         * missing.
         */
        private int gravity = Gravity.CENTER;
        private String remainingTime;
        private boolean showTopTitles;

        public String getTitle() {
            return title;
        }

        public WheelDialogConfig setTitle(String mTitleText) {
            title = mTitleText;
            return this;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public WheelDialogConfig setSubtitle(String mSubtitleText) {
            subtitle = mSubtitleText;
            return this;
        }

        public List<String> getDataSource() {
            return dataSource;
        }

        public WheelDialogConfig setDataSource(List<String> mDataSource) {
            dataSource = mDataSource;
            return this;
        }

        public boolean hasButtons() {
            return hasButtons;
        }

        public WheelDialogConfig setHasButtons(boolean mHasButtons) {
            hasButtons = mHasButtons;
            return this;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        public WheelDialogConfig setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
            return this;
        }

        public int getGravity() {
            return gravity;
        }

        public WheelDialogConfig setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public String getRemainingTime() {
            return remainingTime;
        }

        public WheelDialogConfig setRemainingTime(String mRemaingTime) {
            remainingTime = mRemaingTime;
            return this;
        }

        public boolean isShowTopTitles() {
            return showTopTitles;
        }

        public WheelDialogConfig setShowTopTitles(boolean isShowTopTitles) {
            this.showTopTitles = isShowTopTitles;
            return this;
        }
    }

    // ======================================= WheelDialogCallback =======================================
    public interface WheelDialogCallback {
        /**
         * The numbered names keep these callbacks apart from the DialogFragment methods onCancel
         * and onDismiss that call them.
         */
        void onCancel2();
        void onConfirm(int selectedIndex);
        void onDismiss2();
    }
}
