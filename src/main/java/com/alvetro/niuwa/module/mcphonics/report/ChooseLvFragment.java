/*
 * A bottom-anchored dialog that lists level names and reports which row was picked. The "typ" and
 * "index" arguments are read in onCreate: "typ" selects one of two fixed lists and "index" marks
 * the current row. A tap passes the row position to the registered listener and closes the dialog.
 * show() and onDismiss() keep an isShowing flag so that repeated show calls do not add the
 * fragment twice, and findOrCreateFragment reuses an instance still registered under FRAGMENT_TAG.
 */
package com.alvetro.niuwa.module.mcphonics.report;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.SystemUtils;

/**
 * 选择等级dialog
 */
public class ChooseLvFragment extends DialogFragment implements
        View.OnClickListener {

    public static final String TAG = ChooseLvFragment.class.getSimpleName();
    /**
     * Used both for adding and for looking the fragment up, which is what lets
     * findOrCreateFragment return the same instance that show() added.
     */
    public static final String FRAGMENT_TAG = ChooseLvFragment.class.getCanonicalName();
    /**
     * The position of a name in these arrays is the index passed to OnItemClickListener.
     */
    private static final String[] LV_MC_NAMES = new String[]{
            "种子路线0-1岁", "萌芽路线1-2岁", "主线课程 Lv1", "主线课程 Lv2", "主线课程 Lv3"
    };
    private static final String[] LV_PH_NAMES = new String[]{
            "自然拼读 Lv1", "自然拼读 Lv2", "自然拼读 Lv3"
    };
    @BindView(R.id.share_cancel)
    TextView shareCancel;
    @BindView(R.id.listView)
    ListView listView;
    private Unbinder bind;
    private boolean isShowing;
    private View mRootView;
    private OnItemClickListener mOnItemClickListener;
    private String type;
    /**
     * -1 highlights no row. If arguments exist but have no "index", getInt returns 0 and the first
     * row is highlighted.
     */
    private int index = -1;

    /**
     * A new instance has no arguments, so type stays null and the second list is shown unless
     * arguments are set before it is created.
     */
    public static ChooseLvFragment findOrCreateFragment(FragmentManager fm) {
        ChooseLvFragment fragment = (ChooseLvFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ChooseLvFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString("typ");
            index = getArguments().getInt("index");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Called before super.onCreateDialog, so the dialog is created with this theme.
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.getWindow().getAttributes().windowAnimations = (R.style.FullScreenBottomUpTransDialogStyle);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sized in onStart, when the dialog window exists: full screen width, height wrapped to
        // content, pinned to the bottom.
        int width = SystemUtils.getScreenWidth();
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        Window window = getDialog().getWindow();
        window.setLayout(width, height);
        window.setGravity(Gravity.BOTTOM);
    }

    /**
     * The fragment is added only when it is neither flagged as showing nor already added.
     * isShowing becomes true in both cases. An IllegalStateException is swallowed, and isShowing
     * then keeps its previous value.
     */
    public void show(FragmentManager fm) {
        if (fm != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                if (isShowing || isAdded()) {
                } else {
                    ft.add(this, FRAGMENT_TAG);
                    ft.commitAllowingStateLoss();
                }
                isShowing = true;
            } catch (IllegalStateException ise) {

            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Resetting the flag lets the next show() add the fragment again.
        isShowing = false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.layout_choose_lv, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        bind = ButterKnife.bind(this, mRootView);
        init();
        return mRootView;
    }

    private void init() {
        // Example: type "mc" gives the five-entry list; any other value, including null, gives the
        // three-entry list.
        LvNameAdapter adapter = new LvNameAdapter(getActivity(), "mc".equals(type) ? LV_MC_NAMES : LV_PH_NAMES);
        listView.setAdapter(adapter);
        shareCancel.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener is optional; the dialog is dismissed whether or not one is set.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(position);
                }
                ChooseLvFragment.this.dismissAllowingStateLoss();
            }
        });
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.mOnItemClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // The cancel button closes the dialog only while the fragment is attached.
        if(this.isAdded()) {
            ChooseLvFragment.this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        bind.unbind();
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }

    /**
     * Inner class so that getView can read the fragment's index to highlight the current level.
     */
    class LvNameAdapter extends BaseAdapter {
        private Context context;
        private String[] labels;

        public LvNameAdapter(Context context, String[] data) {
            this.context = context;
            this.labels = data;
        }

        @Override
        public int getCount() {
            return labels.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View view = LayoutInflater.from(context).inflate(R.layout.item_lv, null);
            TextView tv = (TextView) view.findViewById(R.id.text);
            tv.setText(labels[position]);
            // Example: with index 1 the second row gets the green colour and the selected state,
            // and every other row is gray.
            if(position == index) {
                tv.setTextColor(context.getResources().getColor(R.color.color_default_green));
            } else {
                tv.setTextColor(context.getResources().getColor(R.color.color_default_dark_gray));
            }
            tv.setSelected(position == index);
            return view;
        }
    }
}
