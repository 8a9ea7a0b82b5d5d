/*
 * Shows a share panel as a fragment and sends share content to WeChat. Callers fetch or create the
 * instance with findOrCreateFragment, fill the share fields with setData, and then call show,
 * which adds the fragment under FRAGMENT_TAG unless it is already added. Tapping share checks that
 * WeChat is installed, reports the click, passes the stored fields to ShareFacade, and then
 * removes the fragment. Tapping back only removes it.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.util.AppInstallChecker;
import com.alvetro.niuwa.common.util.FragmentUtils;
import com.alvetro.niuwa.logic.share.ShareFacade;
import com.alvetro.niuwa.module.course.main.lisetners.ShareSuccessListener;
import com.alvetro.niuwa.module.share.ShareDialogFragment;
import com.alvetro.niuwa.services.SystemMsgService;

public class PurchaseShareFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = PurchaseShareFragment.class.getSimpleName();
    /**
     * The canonical name is the lookup key used by both findOrCreateFragment and show, so a later
     * lookup returns the instance that show added.
     */
    public static final String FRAGMENT_TAG = PurchaseShareFragment.class.getCanonicalName();
    private String mThumbUrl;
    private String mTitle;
    private String mAbstract;
    private String mPid;
    private int mType;
    private String mAge;
    private String mCat;
    private String mShareUrl;
    private String mSource;

    private OnDismissListener mOnDismissListener;
    protected ShareSuccessListener mShareSuccessListener;

    public static PurchaseShareFragment findOrCreateFragment(FragmentManager fm) {
        Fragment f = fm.findFragmentByTag(FRAGMENT_TAG);
        if (f == null) {
            f = new PurchaseShareFragment();
        }
        return (PurchaseShareFragment) f;
    }

    /**
     * Returns this so the call can be chained with show; the values are only stored here and are
     * read when the share button is tapped.
     */
    public PurchaseShareFragment setData(String shareUrl, String thumbUrl, String title, String abt,
                                         String pid, int type, String age, String cat, String source
    ) {
        mThumbUrl = thumbUrl;
        mTitle = title;
        mAbstract = abt;
        mPid = pid;
        mType = type;
        mAge = age;
        mCat = cat;
        mShareUrl = shareUrl;
        mSource = source;
        return this;
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mOnDismissListener = onDismissListener;
    }

    public void show(FragmentManager fm) {
        if (fm != null) {
            try {
                FragmentTransaction ft = fm.beginTransaction();
                // Adding a fragment that is already added would throw, so repeated show calls
                // leave it as it is.
                if (!isAdded()) {
                    ft.add(this, FRAGMENT_TAG);
                    // Committing while allowing state loss avoids throwing after the activity has
                    // saved its state, though the add may then be lost on restore; any other
                    // IllegalStateException from the transaction is swallowed below.
                    ft.commitAllowingStateLoss();
                }
            } catch (IllegalStateException e) {
                // ignore
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_purchase_share, container, false);
        rootView.findViewById(R.id.share_to_wechat).setOnClickListener(this);
        rootView.findViewById(com.alvetro.sgqbniuwa.R.id.back_icon).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_wechat:
                if (!AppInstallChecker.getInstance().isWeChatInstalled()) {
                    SystemMsgService.showResource(R.string.share_error_for_wechat_not_install);
                    // Without WeChat the message is shown, and break leaves the fragment on
                    // screen.
                    break;
                }
                ShareDialogFragment.clickReportToAmp(0, v.getId(), mSource, mPid);
                // There is no break here, so after sharing, control falls into default and pops
                // the fragment just as the back icon does.
                doShare(v);
            default:
                // popBackStack is tried only while the fragment is still attached.
                if (this.isAdded()) {
                    FragmentUtils.popBackStack(this);
                }
                break;
        }
    }

    private void doShare(View v) {
        ShareFacade.shareToPlatform(v.getId(), mTitle, mAbstract, mThumbUrl, mPid, mType, mCat, mAge,
                getActivity(), mThumbUrl, mShareUrl, mSource);
    }

    public void setShareSuccessListener(ShareSuccessListener listener) {
        mShareSuccessListener = listener;
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
