/*
 * Shows one match question as a grid of answer pictures, each with a hidden smiley beneath it, and
 * reports the player's choice through MatchInterface. setData and setInterface must come before
 * onCreateView, which builds one card per answer and records each picture in currentGraphs. A tap
 * highlights the picked card and clears the previous one. A pick whose tag equals the correct id
 * reveals the smiley, fires bingo and disables all pictures, while any other pick fires
 * wrongAnswer. A one-shot layout listener then sizes each card to half the container height.
 */
package com.alvetro.niuwa.module.matchgame.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AndroidVersion;
import com.alvetro.niuwa.common.util.AnimationHelper;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.widget.autolinearlayout.AutoLinearLayout;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.network.json.FlashCardModel;
import com.alvetro.niuwa.logic.network.json.MatchGameTemplate;
import com.alvetro.niuwa.module.matchgame.listener.MatchInterface;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class MatchGameItemFragment extends Fragment {

	private static final String TAG = MatchGameItemFragment.class.getSimpleName();

	private PopupWindow notifyPopup;
	private AutoLinearLayout all;
	private MatchInterface mMatchInterface;
	/**
	 * Face and picture of the previous pick, so the next tap can hide its smiley and clear its
	 * highlight; both are set together, so lastClickedFace is non-null whenever lastClickedCard
	 * is.
	 */
	private View lastClickedFace;
	private View lastClickedCard;
	private MatchGameTemplate.QuestionsPart question;
	/**
	 * Every picture view built by onCreateView, disabled together after a correct pick.
	 */
	private List<View> currentGraphs = new ArrayList<>();

	/**
	 * Matches the tag FragmentPagerAdapter gives a page it adds (view id plus item id), so the
	 * lookup below finds pages added under the default position-based ids.
	 */
	private static String makeFragmentName(int viewId, int index) {
		String fragName = "android:switcher:" + viewId + ":" + index;
		return fragName;
	}

	/**
	 * Returns the fragment the manager already holds for this pager position, or a new empty one
	 * if there is none.
	 */
	public static MatchGameItemFragment findOrCreateFragment(FragmentManager mFm, int viewId, int position) {
		MatchGameItemFragment f = (MatchGameItemFragment) mFm.findFragmentByTag(makeFragmentName(viewId, position));
		if (f == null) {
			f = new MatchGameItemFragment();
		}
		return f;
	}

	public void setData(MatchGameTemplate.QuestionsPart question) {
		this.question = question;
	}

	public void setInterface(MatchInterface mMatchInterface) {
		this.mMatchInterface = mMatchInterface;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_match_game_item, container, false);
		int headerSpaceHeight = SystemUtils.getContentHeight();
		int footerSpaceHeight = getResources().getDimensionPixelOffset(R.dimen.top_bar_height)
				+ getResources().getDimensionPixelOffset(R.dimen.bottom_bar_height_taller);

		all = (AutoLinearLayout) view.findViewById(R.id.container);
		all.getViewTreeObserver().addOnGlobalLayoutListener(childHeightListener);
		// Nothing is built without a question, so a fragment whose data arrives after its view
		// exists shows an empty container.
		if (isAdded() && question != null && question.answers != null) {
			for (int i = 0; i < question.answers.size(); i++) {
				final FlashCardModel card = question.answers.get(i);

				// Each card is half the screen width less 20 dp; on a 1080 px screen at 3x density
				// that is (1080 - 60) / 2 = 510 px wide, and the picture is a 510 px square.
				FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams((SystemUtils.getScreenWidth() - DensityUtil.toPx(20)) / 2, FrameLayout.LayoutParams.WRAP_CONTENT);
				RelativeLayout cardContainer = new RelativeLayout(getActivity());

				RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams((SystemUtils.getScreenWidth() - DensityUtil.toPx(20)) / 2, (SystemUtils.getScreenWidth() - DensityUtil.toPx(20)) / 2);
				cardLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				final ImageView graph = new ImageView(getActivity());
				final RelativeLayout.LayoutParams faceLp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				final ImageView smile = new ImageView(getActivity());
				smile.setImageResource(R.drawable.icon_smile);
				faceLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
				// The picture gets R.id.image below so this rule resolves; each card has its own
				// RelativeLayout, so the repeated id is only looked up within that card.
				faceLp.addRule(RelativeLayout.BELOW, R.id.image);
				smile.setVisibility(View.INVISIBLE);
				smile.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Pulls the smiley up by half its own height, so a 60 px smiley gets a -30
						// px top margin and overlaps the bottom edge of the picture.
						int height = smile.getHeight();
						faceLp.setMargins(0,  - height / 2, 0, 0);
					}
				});
				graph.setId(R.id.image);
				graph.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!isAdded()) {
							return;
						}
						// The tag is the answer's _id set below; a view whose tag is not a String
						// ignores the tap.
						Object oTag = v.getTag();
						if (oTag instanceof String) {
							// A null question.correct or a missing listener throws inside this
							// block, and the exception is logged instead of crashing the page.
							try {
								if (lastClickedCard != null) {
									lastClickedCard.setBackgroundColor(AppContext.getContext().getResources().getColor(R.color.transparent));
									lastClickedFace.setVisibility(View.INVISIBLE);
								}
								graph.setBackgroundResource(R.drawable.matchgame_selected_bg);
								if (question.correct._id.equals(String.valueOf(oTag))) {
									smile.setVisibility(View.VISIBLE);
									mMatchInterface.bingo();
									// Disabled views no longer run their click listener, so the
									// correct pick ends the question.
									disableCurrentGraphs();
									AnimationHelper.pulse(smile);
								} else {
									mMatchInterface.wrongAnswer();
								}
								lastClickedFace = smile;
								lastClickedCard = graph;
							} catch (Exception e) {
								CrashReporter.logException(e);
							}
						}
					}
				});
				graph.setTag(card._id);
				// A card without a picture URL keeps an empty image but stays clickable.
				if (!TextUtils.isEmpty(card.pic)) {
					ImageLoader.getInstance().displayImage(card.pic + "?imageMogr2/thumbnail/300x", graph, ImageOptionsProvider.getInstance().getDisplayOptions());
				}
				currentGraphs.add(graph);
				cardContainer.addView(graph, cardLp);
				cardContainer.addView(smile, faceLp);

				all.addView(cardContainer, fl);
			}
		}
		return view;
	}

	// 布局完成后将每个卡片的高度设为容器高度的一半
	ViewTreeObserver.OnGlobalLayoutListener childHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// Runs after layout: each card container gets half the container's measured height, so
			// a 1200 px container gives 600 px cards.
			int allHeight = all.getMeasuredHeight();
			int count = all.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = all.getChildAt(i);
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				lp.height = allHeight / 2;
				v.setLayoutParams(lp);
			}
			// Removing itself makes the resize run once per registration; the removal method was
			// renamed at Jelly Bean, hence the version check.
			if (AndroidVersion.isJellyBeanOrLater()) {
				all.getViewTreeObserver().removeOnGlobalLayoutListener(childHeightListener);
			} else {
				all.getViewTreeObserver().removeGlobalOnLayoutListener(childHeightListener);
			}
		}
	};

	private void disableCurrentGraphs() {
		for (int i = 0; i < currentGraphs.size(); i++) {
			View card = currentGraphs.get(i);
			if (card != null) {
				card.setEnabled(false);
			}
		}
	}

	/**
	 * Shows a green or red banner with an unlock or lock icon centred over the anchor, closes it
	 * after 1500 ms if the fragment is still attached, and reports the result to the listener when
	 * it closes.
	 */
	private void showPop(View v, final boolean correctAnswer) {
		TextView tv = new TextView(getActivity());
		tv.setTextColor(AppContext.getContext().getResources().getColor(R.color.white));
		tv.setTextSize(0, AppContext.getContext().getResources().getDimensionPixelSize(R.dimen.content_normal_size_smaller));
		tv.setGravity(Gravity.CENTER);
		tv.setText(correctAnswer ? R.string.correct_answer : R.string.incorrect_answer);
		Drawable dr;
		if (correctAnswer) {
			dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_unlock);
		} else {
			dr = AppContext.getContext().getResources().getDrawable(R.drawable.control_btn_lock);
		}
		dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());// 此为必须步骤
		// setCompoundDrawables draws with the bounds already on the drawable, which the line above
		// supplies.
		tv.setCompoundDrawables(null, null, dr, null);
		int padding = DensityUtil.toPx(10);
		tv.setPadding(padding, padding, padding, padding);
		tv.setBackgroundColor(correctAnswer ? getActivity().getResources().getColor(R.color.color_default_green) : getActivity().getResources().getColor(R.color.holo_red_dark));
		notifyPopup = new PopupWindow(tv, RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		notifyPopup.setAnimationStyle(R.style.popup_window_anim_style_fade);
		notifyPopup.setOutsideTouchable(true);
		notifyPopup.setBackgroundDrawable(new BitmapDrawable());
		notifyPopup.setFocusable(true);
		// Zero specs are UNSPECIFIED, so the text measures at its natural size for the offset
		// below.
		tv.measure(0, 0);
		int pwidth = v.getMeasuredWidth();
		int margin = DensityUtil.toPx(20);
		// The x offset centres the banner on the anchor, e.g. a 510 px anchor and a 300 px banner
		// give 105 px; the negative y offset lifts it 20 dp over the anchor's bottom.
		notifyPopup.showAsDropDown(v, (pwidth - tv.getMeasuredWidth()) / 2, -margin);
		tv.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isAdded()) {
					notifyPopup.dismiss();
				}
			}
		}, 1500);
		notifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				if (mMatchInterface == null) {
					return;
				}
				if (correctAnswer) {
					mMatchInterface.bingo();
				} else {
					mMatchInterface.wrongAnswer();
				}
			}
		});
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The list fills again on the next onCreateView.
		if (null != currentGraphs) {
			currentGraphs.clear();
		}
	}
}
