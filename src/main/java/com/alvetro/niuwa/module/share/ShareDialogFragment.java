/*
 * Shows a centred share dialog whose grid lists up to six platforms, picked by the low six bits of
 * a switch mask. Callers get the instance from findOrCreateFragment, fill it through the setters,
 * and then call show, which adds it under one fixed tag. Tapping an item reports an analytics
 * event and checks that the target app is installed. The content then goes to ShareFacade or to
 * SinaWeiboShareActivity, and the dialog is dismissed. The setters must run before the view is
 * created, because onCreateView and the adapter read the mask and content fields from then on.
 */
package com.alvetro.niuwa.module.share;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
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
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.fragment.CourseCompleteShareFragment;
import com.alvetro.niuwa.services.SystemMsgService;

import java.util.HashMap;
import java.util.Map;

public class ShareDialogFragment extends DialogFragment {
	private static final String TAG = ShareDialogFragment.class.getSimpleName();
	private String mSource;
	private GridView mShareGroup;

	/**
	 * Set by show and cleared in onDismiss, so a second show before the add transaction has
	 * executed does not add the fragment twice.
	 */
	private boolean isShowing = false;

	private String mTitle, mAbst, mThmbUrl, mPid;

	private String mShareThmbUrll, mShareUrl;

	/**
	 * Passed on to clickReportToAmp and ShareFacade, and to the Weibo activity as key_type.
	 */
	private int mType;

	private String mCat, mAge;

	public interface TYPE_ARRAY {
		String TYPE_CLASS   = "Class";
		String TYPE_FRIEND  = "Friend";
		String TYPE_CIRCLE  = "Circle";
		String TYPE_QZONE   = "Qzone";
		String TYPE_QQ      = "QQ";
		String TYPE_WEIBO   = "Weibo";
		String TYPE_ANY     = "Any";
		String TYPE_BROWSER = "Browser";
	}

	/**
	 * 分享的开关，每一位控制一个分享入口，默认全开
	 */
	private long switcher = 0XFFFF;

	/**
	 * show, findOrCreateFragment and dismissNoAnim all use this tag, so they reach the same
	 * instance.
	 */
	private static final String FRAGMENT_TAG = ShareDialogFragment.class.getCanonicalName();

	private CourseCompleteShareFragment.OnDismissListener dismissListener;

	/**
	 * Builds one "Share Click" event. ID is included only when pid is non-empty, Type is mapped
	 * from the clicked view id, and Source is always present, even when souceType is null.
	 */
	public static void clickReportToAmp(int type, int platformID, String souceType, String pid) {
		Map<String, Object> ampPrams = new HashMap<>();

		if (!TextUtils.isEmpty(pid))
			ampPrams.put("ID", pid);

		// An id that matches none of the cases leaves the event without a Type key.
		switch (platformID) {
			case R.id.outer_browser_open:
				ampPrams.put("Type", TYPE_ARRAY.TYPE_BROWSER); // 浏览器
				break;
			case R.id.share_to_pengyouquan:
				ampPrams.put("Type", TYPE_ARRAY.TYPE_CIRCLE); // 朋友圈
				break;
			case R.id.share_to_qq:
				ampPrams.put("Type", TYPE_ARRAY.TYPE_QQ); // QQ
				break;
			case R.id.share_to_qzone:
				ampPrams.put("Type", TYPE_ARRAY.TYPE_QZONE); // qzone
				break;
			case R.id.share_to_wechat:
				ampPrams.put("Type", TYPE_ARRAY.TYPE_FRIEND); // 微信好友
				break;
			case R.id.share_to_weibo:
				ampPrams.put("Type", TYPE_ARRAY.TYPE_WEIBO); // 微博
				break;
			default:
				break;
		}
		ampPrams.put("Source", souceType);
		AnalyticsTracker.getInstance().trackEvent("Share Click", ampPrams);

		// 单元解锁的分享额外上报一次
		if (type == 12) {
			Map<String, Object> amp2 = new HashMap<>();
			amp2.put("Source", "Unit Unlock");
			AnalyticsTracker.getInstance().trackEvent("Share Click", amp2);
		}
	}

	/**
	 * Returns the instance already registered under the tag if there is one, otherwise a new,
	 * unattached instance that still needs its setters and show.
	 */
	public static ShareDialogFragment findOrCreateFragment(FragmentManager fragmentManager) {
		ShareDialogFragment fragment = (ShareDialogFragment)fragmentManager.findFragmentByTag(FRAGMENT_TAG);
		if (fragment == null) {
			fragment = new ShareDialogFragment();
		}

		return fragment;
	}

	/**
	 * Only swaps the visible dialog's window animation for the no-animation style; it does not
	 * close the dialog.
	 */
	public static void dismissNoAnim(FragmentManager fm) {
		ShareDialogFragment fragment = (ShareDialogFragment)fm.findFragmentByTag(FRAGMENT_TAG);
		if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()) {
			Dialog dialog = fragment.getDialog();
			dialog.getWindow().setWindowAnimations(R.style.FullScreenNoAnimationStyle);
		}
	}

	/**
	 * 返回pos位 0/1
	 */
	public static int getBitValue(long source, int pos) {
		// Shifts the bit down and masks it, e.g. source 0b100110 with pos 1 gives 0b10011 & 1 = 1,
		// and pos 0 gives 0.
		return (int)((source >> pos) & 1);
	}

	public void setSource(String source) {
		mSource = source;
	}

	public void setSwitch(long switcher) {
		this.switcher = switcher;
	}

	public void setShareUrl(String shareThmnUrl, String encodedShareUrl) {
		mShareThmbUrll = shareThmnUrl;
		mShareUrl = encodedShareUrl;
	}

	public void setData(String thmbUrl, String title, String abst, String pid, int type) {
		mThmbUrl  = thmbUrl;
		mTitle    = title;
		mAbst     = abst;
		mPid      = pid;
		mType     = type;
	}

	public void setClassData(String cat, String age) {
		mCat = cat;
		mAge = age;
	}

	public void show(FragmentManager manager) {
		try {
			FragmentTransaction ft = manager.beginTransaction();
			// commit runs asynchronously, so isAdded can stay false for a moment after a show; the
			// isShowing flag covers that window.
			if (!isShowing && !isAdded()) {
				ft.add(this, FRAGMENT_TAG);
				ft.commit();
			}
			// An IllegalStateException from beginTransaction or commit, such as a commit after the
			// state is saved, is swallowed, so show then does nothing.
			isShowing = true;
		} catch (IllegalStateException ex) {
			// Fragment is destroyed?
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Clearing the flag lets a later show add the fragment again.
		isShowing = false;
		if (dismissListener != null)
			dismissListener.onDismiss();

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		if (dismissListener != null)
			dismissListener.onDismiss();
	}

	private void setOnDismissListener(CourseCompleteShareFragment.OnDismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The style is applied in onCreate, before the dialog is built in onCreateDialog.
		setStyle(STYLE_NO_TITLE, R.style.FullScreenBottomUpDialogStyle);
	}

	@Override
	public void onStart() {
		super.onStart();
		// The width is multiplied before it is divided to keep integer precision, e.g. a
		// 1080-pixel-wide portrait screen gives 1080*9/10 = 972; other orientations use four
		// fifths of the screen height.
		int orientation = getActivity().getResources().getConfiguration().orientation;
		int width;
		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			width = SystemUtils.getScreenWidth() * 9 / 10;
		else
			width = SystemUtils.getScreenHeight() * 4 / 5;

		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setLayout(width, height);
		getDialog().getWindow().setGravity(Gravity.CENTER);
		// A tap outside the window cancels the dialog, which runs onCancel and then onDismiss.
		getDialog().setCanceledOnTouchOutside(true);
		getDialog().getWindow().setWindowAnimations(R.style.FullScreenBottomUpDialogStyle);
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().getAttributes().windowAnimations = R.style.FullScreenBottomUpDialogStyle;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.share_dialog_fragment_layout, container);
		mShareGroup = (GridView) root.findViewById(R.id.share_group);
		mShareGroup.setAdapter(new ShareGridAdapter());
		// Bits 0 to 5 of switcher each toggle the visibility of one fixed view by id, and the
		// share_to_group view is hidden regardless of the mask.
		root.findViewById(R.id.share_to_wechat).setVisibility(getBitValue(switcher, 0) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.logo_place_holder).setVisibility(getBitValue(switcher, 0) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.share_to_pengyouquan).setVisibility(getBitValue(switcher, 1) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.share_to_qzone).setVisibility(getBitValue(switcher, 2) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.share_to_qq).setVisibility(getBitValue(switcher, 3) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.share_to_weibo).setVisibility(getBitValue(switcher, 4) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.outer_browser_open).setVisibility(getBitValue(switcher, 5) == 1 ? View.VISIBLE : View.GONE);
		root.findViewById(R.id.share_to_group).setVisibility(View.GONE);
		return root;
	}

	/**
	 * Maps grid positions to the set bits of the low six switcher bits; bit i selects entry i of
	 * shareIds, shareIcons and shareLabels.
	 */
	class ShareGridAdapter extends BaseAdapter {
		final int[] shareIds    = new int[]{R.id.share_to_pengyouquan, R.id.share_to_wechat, R.id.share_to_qq, R.id.share_to_qzone, R.id.outer_browser_open, R.id.share_to_weibo};
		final int[] shareIcons  = new int[]{R.drawable.logo_weixin_friends, R.drawable.logo_weixin, R.drawable.logo_qq, R.drawable.logo_qq_space, R.drawable.logo_browser, R.drawable.logo_xinlang};
		final String[] shareLabels = new String[]{"朋友圈", "微信好友", "QQ", "QQ空间", "浏览器打开", "新浪微博"};

		/**
		 * Counts the 1s in the masked binary string, capped at the array length, e.g. 0b100110
		 * gives "100110" and three items, and the default 0xFFFF masks to 0x3F and gives six.
		 */
		@Override
		public int getCount() {
			// 返回有效的switcher个数, 限制返回个数
			return Math.min(StringUtils.countOccurrences(Long.toBinaryString(switcher & 0X3F), "1"), shareIds.length);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Each row is inflated only once; recycled rows reuse the holder kept in the tag.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.share_item_in_group, parent, false);
				ShareItemHolder holder = new ShareItemHolder();
				// The layout's root is expected to be a RelativeLayout whose first child is the
				// label TextView.
				holder.label = (TextView) ((RelativeLayout)convertView).getChildAt(0);
				convertView.setTag(holder);
			}

			ShareItemHolder holder = (ShareItemHolder) convertView.getTag();

			holder.position = position;

			// 找到第一个1的位置，根据1的位置找idicon
			int find = Long.toBinaryString(switcher).indexOf('1', 0);
			// Turns the grid position into an index into the item arrays, skipping disabled bits.
			int offset = getEnabledBitIndex(position);

			holder.label.setText(shareLabels[offset]);
			// Giving the label the platform's view id is how clickListener, which switches on
			// v.getId(), tells the platforms apart.
			holder.label.setId(shareIds[offset]);
			holder.label.setCompoundDrawablesWithIntrinsicBounds(0, shareIcons[offset], 0, 0);
			holder.label.setOnClickListener(clickListener);

			return convertView;
		}

		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
					case R.id.share_to_pengyouquan:
					case R.id.share_to_wechat:
						// The click is reported before the install check, so it is counted even
						// when the app is missing; that early return also skips the dismiss,
						// leaving the dialog open.
						clickReportToAmp(mType, v.getId(), mSource, mPid);
						if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
							SystemMsgService.show("分享失败，请先安装微信客户端");
							return;
						}

						ShareFacade.shareToPlatform(v.getId(), mTitle, mAbst, mThmbUrl, mPid, mType, mCat, mAge, getActivity(), mShareThmbUrll, mShareUrl, mSource);
						break;
					case R.id.share_to_qq:
					case R.id.share_to_qzone:
						clickReportToAmp(mType, v.getId(), mSource, mPid);
						if (!AppInstallChecker.getInstance().isQqInstalled()) {
							SystemMsgService.show("分享失败，请先安装QQ客户端");
							return;
						}

						ShareFacade.shareToPlatform(v.getId(), mTitle, mAbst, mThmbUrl, mPid, mType, mCat, mAge, getActivity(), mShareThmbUrll, mShareUrl, mSource);
						break;
					case R.id.share_to_weibo:
						clickReportToAmp(mType, v.getId(), mSource, mPid);
						if (!AppInstallChecker.getInstance().isWeiboInstalled()) {
							SystemMsgService.show("分享失败，请先安装新浪微博客户端");
							return;
						}

						intent = new Intent(getActivity(), SinaWeiboShareActivity.class);
						intent.putExtra("key_abst", mAbst);
						// Falls back to the thumbnail from setShareUrl when setData supplied no
						// thumbnail.
						intent.putExtra("key_thmb_url", (mThmbUrl == null) ? mShareThmbUrll : mThmbUrl);
						intent.putExtra("key_title", mTitle);
						intent.putExtra("key_plat", v.getId());
						intent.putExtra("key_pid", mPid);
						intent.putExtra("key_type", mType);
						intent.putExtra("key_age", mAge);
						intent.putExtra("key_cat", mCat);

						intent.putExtra("share_url_thmb", mShareUrl);
						intent.putExtra("share_source", mSource);

						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
						break;

					case R.id.outer_browser_open:
						clickReportToAmp(mType, v.getId(), mSource, mPid);
						// Opening in a browser has no install check.
						ShareFacade.shareToPlatform(v.getId(), mTitle, mAbst, mThmbUrl, mPid, mType, mCat, mAge, getActivity(), mShareThmbUrll, mShareUrl, mSource);
						break;
					default:
						break;
				}
				// State loss is allowed so the dismiss still goes through if the activity has
				// already saved its state after the share was started.
				dismissAllowingStateLoss();
			}
		};

		/**
		 * Bit i of the low 6 switcher bits is read as index i into the item arrays. The binary
		 * string is reversed because toBinaryString prints the highest bit first with no leading
		 * zeros. Example: switcher 0b10110 reverses to "01101", so positions 0, 1, 2 map to 1, 2,
		 * 4. Each position recurses through all earlier ones.
		 */
		public int getEnabledBitIndex(int position) {
			if (position == 0) {
				// indexOf returns -1 when no further set bit exists; getCount limits positions to
				// the number of set bits, so every lookup within range finds one.
				return new StringBuilder(Long.toBinaryString(switcher&0X3F)).reverse().toString().indexOf('1', 0);
			} else {
				return new StringBuilder(Long.toBinaryString(switcher&0X3F)).reverse().toString().indexOf('1', getEnabledBitIndex(position-1) + 1);
			}
		}
	}



	/**
	 * Per-row cache kept in the row view's tag so getView does not look the label up again.
	 */
	static class ShareItemHolder {
		int     position;
		TextView label;
	}
}
