/*
 * Shows one inflated row whose road-map button opens a StudyCourseFragment. A tap goes from
 * onClick to goRoadMap. goRoadMap builds the fragment with a "source" argument and adds it to
 * root_container through the FragmentManager given to the two-argument constructor, sliding it in
 * from the right and adding it to the back stack.
 */
package com.alvetro.niuwa.module.qualitycourse.view;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.xutils.ClickManager;
import com.alvetro.niuwa.module.babyintiation.StudyCourseFragment;

public class OtherCatLooperView extends RelativeLayout implements OnClickListener {
	public static final String TAG = OtherCatLooperView.class.getSimpleName();
	private ClickManager mClickManager = new ClickManager();
	/**
	 * Set only by the constructor that takes a FragmentManager; the attribute-based constructors
	 * leave it null.
	 */
	private FragmentManager fm;
	private Context mContext;

	public OtherCatLooperView(Context context, FragmentManager fm) {
		super(context);
		this.fm = fm;
		init(context);
	}

	public OtherCatLooperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public OtherCatLooperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context) {
		mContext = context;
		// Inflates into this view itself, so the layout's children become direct children of this
		// RelativeLayout.
		View v = View.inflate(getContext(), R.layout.item_other_category, this);
		v.findViewById(R.id.action_road_map).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_road_map:
			goRoadMap();
			break;
		default:
			break;
		}
	}

	private void goRoadMap() {
		try {
			Fragment fragment = StudyCourseFragment.instantiate(getContext(),
					StudyCourseFragment.class.getCanonicalName());
			// Existing arguments are cleared, or a new Bundle is made, so "source" is the only key
			// the fragment receives.
			Bundle b = fragment.getArguments();

			if (b != null) {
				b.clear();
			} else {
				b = new Bundle();
			}

			b.putString("source", "Lesson list view");
			fragment.setArguments(b);

			FragmentTransaction ft = fm.beginTransaction();
			// The same slide animations serve for entering, exiting and their back-stack
			// reversals.
			ft.setCustomAnimations(R.anim.right_slide_in, R.anim.right_slide_out,
					R.anim.right_slide_in, R.anim.right_slide_out);
			if (!fragment.isAdded()) {
				ft.add(R.id.root_container, fragment,
						StudyCourseFragment.FRAGMENT_TAG);
				ft.addToBackStack(StudyCourseFragment.FRAGMENT_TAG);
			} else {
				ft.show(fragment);
			}
			// Commits even if the activity state was already saved; any exception raised in this
			// method is logged rather than thrown.
			ft.commitAllowingStateLoss();
		} catch (Exception e) {
            CrashReporter.logException(e);
		}
	}

}
