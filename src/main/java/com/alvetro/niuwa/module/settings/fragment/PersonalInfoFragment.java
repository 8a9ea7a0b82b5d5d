/*
 * Shows a user's profile page: avatar, nickname, background, child list, tags, city and ID, with
 * entry points to the forum, shop and profile editing. onCreate reads the target uid and the
 * avatar-click flag from the host activity's intent, closes the activity when no uid is given, and
 * works out whether the profile belongs to the logged-in user. For one's own profile, data comes
 * from the cached UserInfoManager template in both onCreateView and onResume. For another user's
 * profile, data comes from a single network request. Every path feeds refreshUI, which spreads the
 * data over the views bound in initUIComponent. A picture event from RxBus can upload a new
 * background, patch the user record, save the returned template and redraw the background.
 */
package com.alvetro.niuwa.module.settings.fragment;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseFragment;
import com.alvetro.niuwa.common.util.AgeUtil;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.DensityUtil;
import com.alvetro.niuwa.common.util.StringUtils;
import com.alvetro.niuwa.logic.analytics.AnalyticsTracker;
import com.alvetro.niuwa.logic.bus.RxBus;
import com.alvetro.niuwa.logic.bus.event.PictureEvent;
import com.alvetro.niuwa.logic.bus.event.SourceEvent;
import com.alvetro.niuwa.logic.display.ImageOptionsProvider;
import com.alvetro.niuwa.logic.login.UserInfoManager;
import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.JsonHelper;
import com.alvetro.niuwa.logic.network.QiniuUploader;
import com.alvetro.niuwa.logic.network.body.JsonRequestBodies;
import com.alvetro.niuwa.logic.network.http.entity.UserEntity;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.forum.personalforum.PersonalForumInfoActivity;
import com.alvetro.niuwa.module.onboading.OnBoardingIntentHelper;
import com.alvetro.niuwa.module.order.OrderActivity;
import com.alvetro.niuwa.module.settings.login.SignInActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PersonalInfoFragment extends BaseFragment {

    /**
     * Intent extra keys read in onCreate from the host activity's intent, not from fragment
     * arguments.
     */
    public static final String KEY_FROM_AVA_CLICK = "KEY_FROM_AVA_CLICK";
    public static final String KEY_UID = "KEY_UID";

    /**
     * Lookup key used by findOrCreateFragment to reuse an instance already registered with the
     * FragmentManager.
     */
    public static final String FRAGMENT_TAG = PersonalInfoFragment.class.getCanonicalName();

    private static final String TAG = PersonalInfoFragment.class.getSimpleName();

    /**
     * When true, the message-center, settings and coin sections are hidden and the back button is
     * shown.
     */
    private boolean fromAvaClick;
    /**
     * True only when the logged-in user id is non-empty and equals uid. It chooses cached versus
     * network data, shows the shop entry, enables avatar editing and picks the old child list
     * passed to refreshChildList.
     */
    private boolean isMeMySelf;

    private TextView mUsersInfoTv;

    private TextView mDesc;

    private ImageView mPersonalProfileBg;
    private ImageView mUserAvaIv;
    private LinearLayout childListContainer;
    private RelativeLayout mBuyedGoodsContainer;
    private RelativeLayout mGiftContainer;

    private View mEshopEntrance;
    private TextView userCity;
    private TextView userGuaId;
    private LinearLayout mTagContainer;

    private LayoutInflater mInflater;
    private View mNoBabyHolder;
    private View mBabyTv;
    private ImageView mAddBabyIv;
    private String uid;

    private FrameLayout mProfileBgMask;
    private String groupId;
    /**
     * Kept for the fragment's lifetime and handed to UserTagHelper together with every new tag
     * list.
     */
    ArrayList<String> lastTags = new ArrayList<>();

    /**
     * Returns the instance already registered under FRAGMENT_TAG, or a new one that the caller
     * still has to add.
     */
    public static PersonalInfoFragment findOrCreateFragment(FragmentManager fm) {
        PersonalInfoFragment fragment = (PersonalInfoFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PersonalInfoFragment();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This runs before onCreateView, so uid, fromAvaClick and isMeMySelf are already set when
        // initUIComponent reads them.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            fromAvaClick = intent.getBooleanExtra(KEY_FROM_AVA_CLICK, false);
            uid = intent.getStringExtra(KEY_UID);
        }

        // A missing or empty uid finishes the host activity and returns early. In that case the
        // picture observer is never subscribed and no analytics are sent.
        if (TextUtils.isEmpty(uid)) {
            getActivity().finish();
            return;
        }

        String mySelf = UserInfoManager.getInstance().getUserId();
        // Example: logged-in id "42" with uid "42" gives true, uid "7" gives false, and a
        // logged-out user with an empty id always gives false.
        isMeMySelf = !TextUtils.isEmpty(mySelf) && mySelf.equals(uid) ? true : false;

        // The observer is subscribed before any view exists. Events reach onNormalPicUpdate, which
        // only touches views behind isAdded checks.
        addPicEventObserver();

        MobclickAgent.onEvent(AppContext.getContext(), "Profile Picture Click");

        Map<String, Object> mapAmp = new HashMap<>();
        // The same view is reported twice, once to MobclickAgent and once to AnalyticsTracker, the
        // latter tagged Self or Other.
        mapAmp.put("View", isMeMySelf ? "Self" : "Other");

        AnalyticsTracker.getInstance().trackEvent("Profile View", mapAmp);
    }

    private void addPicEventObserver() {
        // The subscription is kept in the collection that BaseFragment provides, next to the
        // user-info and patch requests.
        getSubscriptions().add(
                RxBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        onPictureEvent((PictureEvent) o);
                    }

                    public void onPictureEvent(PictureEvent pictureEvent) {
                        // Only eventType 4113 is acted on; every other event type is ignored.
                        switch (pictureEvent.eventType) {
                            case 4113:
                                onNormalPicUpdate(pictureEvent.getPicType(), pictureEvent.getPicUrl());
                                break;
                            default:
                                break;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        onPictureEventError((Throwable) o);
                    }

                    // The throwable is dropped. Under RxJava's contract the subscription receives
                    // nothing after an error.
                    public void onPictureEventError(Throwable throwable) {
                    }
                })
        );
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the cached template on every resume, so changes made on other screens show up
        // on return. Another user's profile is not fetched again here.
        if (isMeMySelf) {
            UserInfoTemplate userInfo = UserInfoManager.getInstance().getUserInfoTemplate();
            if (isAdded()) {
                refreshUI(userInfo);
            }
        }
    }

    /**
     * Requires userInfo and userInfo.data to be non-null and initUIComponent to have run. Missing
     * fields mostly leave a view as it was, but an empty nickname becomes the default text, an
     * empty background becomes the default drawable, and an empty city hides the city view.
     */
    private void refreshUI(UserInfoTemplate userInfo) {
        if (!TextUtils.isEmpty(userInfo.data.ava)) {
            loadUserAvatar(userInfo.data.ava);
        }

        if (!TextUtils.isEmpty(userInfo.data.nick)) {
            mUsersInfoTv.setText(userInfo.data.nick);
        } else {
            mUsersInfoTv.setText(R.string.default_user_nick);
        }

        // Passed without an emptiness check because loadUserInfoBg itself falls back to the
        // default background.
        loadUserInfoBg(userInfo.data.bg);

        // A null child list leaves the previous rows in place. An empty list reaches
        // refreshChildList and shows the no-baby placeholder.
        if (userInfo.data.b != null) {
            updateChildListUI(userInfo.data.b);
        }

        if (isMeMySelf) {
            mDesc.setText(TextUtils.isEmpty(userInfo.data.desc) ? "" : userInfo.data.desc);
        } else {
            mDesc.setText(TextUtils.isEmpty(userInfo.data.desc) ? "" : userInfo.data.desc);
        }

        if (userInfo.data.tag != null) {
            updateUserTags(userInfo.data.tag);
        }

        if (!TextUtils.isEmpty(userInfo.data.city)) {
            userCity.setText(userInfo.data.city);
        }
        userCity.setVisibility(TextUtils.isEmpty(userInfo.data.city) ? View.GONE : View.VISIBLE);

        // When guaid is empty, the label keeps the text set in initUIComponent from the logged-in
        // user's own ID.
        if (!TextUtils.isEmpty(userInfo.data.guaid)) {
            userGuaId.setText(getString(R.string.guaid, userInfo.data.guaid));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // Inflated with a null parent, so the root's layout params are not taken from the
        // container.
        View view = inflater.inflate(R.layout.settings_fragment_layout, null);

        initUIComponent(view);

        if (isMeMySelf) {
            UserInfoTemplate userInfo = UserInfoManager.getInstance().getUserInfoTemplate();
            if (isAdded()) {
                refreshUI(userInfo);
            }

        } else {
            // Another user's profile is loaded once on an io thread and delivered on the main
            // thread. After 3 seconds the timeout raises an error. onError ignores it, so the
            // views keep their initial content.
            getSubscriptions().add(
                    ApiClient.getInstance().apiService().getUserInfo(uid)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .timeout(3L, TimeUnit.SECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    onUserInfoLoaded((UserInfoTemplate) o);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                public void onUserInfoLoaded(UserInfoTemplate userInfoTemplate) {

                                    // The response can arrive after the fragment is detached. The
                                    // isAdded check stops refreshUI from touching views or
                                    // resources then.
                                    if (userInfoTemplate != null && isAdded()) {
                                        refreshUI(userInfoTemplate);
                                    }
                                }
                            })
            );
        }

        return view;
    }

    private void initUIComponent(View parent) {
        mAddBabyIv = (ImageView) parent.findViewById(R.id.add_baby_iv);
        mAddBabyIv.setVisibility(View.GONE);

        mNoBabyHolder = parent.findViewById(R.id.nobaby_placeholder);
        mBabyTv = parent.findViewById(R.id.class_tv);

        // A profile opened from an avatar click hides these three sections. It shows the back
        // button, which is otherwise INVISIBLE and still keeps its space.
        parent.findViewById(R.id.messager_center_container).setVisibility(fromAvaClick ? View.GONE : View.VISIBLE);
        parent.findViewById(R.id.settings_container).setVisibility(fromAvaClick ? View.GONE : View.VISIBLE);
        parent.findViewById(R.id.action_back).setVisibility(fromAvaClick ? View.VISIBLE : View.INVISIBLE);
        parent.findViewById(R.id.gua_coin_container).setVisibility(fromAvaClick ? View.GONE : View.VISIBLE);

        parent.findViewById(R.id.action_back).setOnClickListener(mOnClickListener);
        parent.findViewById(R.id.setting_forum_container).setOnClickListener(mOnClickListener);

        mPersonalProfileBg = (ImageView) parent.findViewById(R.id.setting_bg_iv);
        mUserAvaIv = (ImageView) parent.findViewById(R.id.user_ava_iv);
        mUserAvaIv.setOnClickListener(mOnClickListener);

        mUsersInfoTv = (TextView) parent.findViewById(R.id.user_info_tv);
        mUsersInfoTv.setOnClickListener(mOnClickListener);

        mDesc = (TextView) parent.findViewById(R.id.personal_desc);
        userCity = (TextView) parent.findViewById(R.id.user_city_info);
        userGuaId = (TextView) parent.findViewById(R.id.user_guaid);
        // Pre-filled with the logged-in user's ID. refreshUI replaces it only when the profile
        // carries its own guaid.
        userGuaId.setText(getString(R.string.guaid, UserInfoManager.getInstance().getGuaid()));
        userGuaId.setOnClickListener(mOnClickListener);

        mTagContainer = (LinearLayout) parent.findViewById(R.id.identity_tag_container);
        childListContainer = (LinearLayout) parent.findViewById(R.id.child_list_container);

        mEshopEntrance = parent.findViewById(R.id.setting_eshop_container);
        // The shop entry is visible only on one's own profile, matching the OrderActivity launch
        // in the click handler.
        mEshopEntrance.setVisibility(isMeMySelf ? View.VISIBLE : View.GONE);
        mEshopEntrance.setOnClickListener(mOnClickListener);

        mBuyedGoodsContainer = (RelativeLayout) parent.findViewById(R.id.setting_buyed_goods_container);
        mBuyedGoodsContainer.setVisibility(View.GONE);
        mProfileBgMask = (FrameLayout) parent.findViewById(R.id.profile_bg_mask);

        View faq = parent.findViewById(R.id.faq_container);
        faq.setVisibility(View.GONE);

        mGiftContainer = (RelativeLayout) parent.findViewById(R.id.gift_container);
        String currentUserId = UserInfoManager.getInstance().getUserId();
        // Repeats the isMeMySelf test, so the gift section is shown exactly when the shop entry
        // is.
        if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(uid)) {
            mGiftContainer.setVisibility(View.VISIBLE);
        } else {
            mGiftContainer.setVisibility(View.GONE);
        }

        // disable features
        parent.findViewById(R.id.scan).setVisibility(View.GONE);
        parent.findViewById(R.id.bind_wechat_ph).setVisibility(View.GONE);
    }

    private void updateChildListUI(ArrayList<UserInfoTemplate.BabyInfoData> newBabyList) {
        mAddBabyIv.setVisibility(View.GONE);
        // Own profile pairs the new list with the babies cached in UserInfoManager; another user's
        // profile passes null as the old list.
        if (isMeMySelf) {
            ArrayList<UserInfoTemplate.BabyInfoData> oldBabies = UserInfoManager.getInstance().getBabies();
            refreshChildList(newBabyList, oldBabies);

        } else {
            refreshChildList(newBabyList, null);
        }
    }

    private void refreshChildList(ArrayList<UserInfoTemplate.BabyInfoData> newBabies,
                                  ArrayList<UserInfoTemplate.BabyInfoData> oldBabies) {
        // Null or empty shows the placeholder and label and hides the list container.
        if (newBabies == null || newBabies.size() == 0) {
            mNoBabyHolder.setVisibility(View.VISIBLE);
            mBabyTv.setVisibility(View.VISIBLE);
            childListContainer.setVisibility(View.GONE);

        } else {
            mNoBabyHolder.setVisibility(View.GONE);
            mBabyTv.setVisibility(View.GONE);
            childListContainer.setVisibility(View.VISIBLE);
            // Clears old rows first, so repeated refreshes from onCreateView and onResume do not
            // stack duplicate children.
            childListContainer.removeAllViews();

            final LinearLayout.LayoutParams llp =
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
            // One params object is shared by all rows and gives each a 3 dp right margin.
            llp.setMargins(0, 0, DensityUtil.dpToPx(3.0F), 0);

            if (newBabies != null) {
                for (final UserInfoTemplate.BabyInfoData item : newBabies) {
                    View view = mInflater.inflate(R.layout.child_list_item_layout, null, true);

                    final RoundedImageView iv = (RoundedImageView) view.findViewById(R.id.baby_avatar_iv);
                    if (!TextUtils.isEmpty(item.ava)) {
                        // Appends a thumbnail query to the stored URL: "<ava>" becomes
                        // "<ava>?imageMogr2/thumbnail/200x".
                        String url = item.ava + "?imageMogr2/thumbnail/200x";
                        ImageLoader.getInstance().displayImage(url, iv,
                                ImageOptionsProvider.getInstance().getChildAvatarOptions(),
                                new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String s, View view) {

                                    }

                                    @Override
                                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                                        if (iv != null) {
                                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        }
                                    }

                                    @Override
                                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                        if (iv != null) {
                                            iv.setScaleType((s != null && s.contains("http://")) ?
                                                    ImageView.ScaleType.CENTER_CROP :
                                                    ImageView.ScaleType.FIT_CENTER);
                                        }
                                    }

                                    @Override
                                    public void onLoadingCancelled(String s, View view) {
                                        if (iv != null) {
                                            iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                        }
                                    }
                                });
                    }

                    // These two ids resolve through the com.alvetro.sgqbniuwa R class, not the
                    // module's R.
                    view.findViewById(com.alvetro.sgqbniuwa.R.id.text_container).setVisibility(View.VISIBLE);
                    final TextView nameTv = (TextView) view.findViewById(com.alvetro.sgqbniuwa.R.id.name);
                    final TextView ageTv = (TextView) view.findViewById(R.id.age);
                    // The birth date bd is parsed from ISO text to epoch millis, and AgeUtil turns
                    // it into the age label.
                    long time = DateUtils.parseIsoToMillis(item.bd);
                    Date date = new Date(time);
                    String age = null;
                    if (date != null) {
                        age = AgeUtil.getAgeLabel(date);
                    }
                    nameTv.setText(item.nick);
                    ageTv.setText(age);

                    childListContainer.addView(view, llp);
                }
            }
        }
    }

    /**
     * Dispatches by view id. Every branch except the ID copy checks isAdded before using the
     * activity.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.action_back:
                    if (isAdded()) {
                        getActivity().onBackPressed();
                    }
                    break;

                case R.id.setting_eshop_container:
                    if (isAdded()) {
                        Intent intent = OrderActivity.makeIntent(getActivity(),
                                "-user-", null);
                        startActivity(intent);
                    }
                    break;

                case R.id.setting_forum_container:
                    if (isAdded()) {
                        // Opens the forum screen for this profile at tab index 0.
                        showMyForum(getActivity(), 0);
                    }
                    break;

                case R.id.user_ava_iv:
                    // Only the owner can open the edit dialog; avatar taps on other profiles do
                    // nothing.
                    if (isAdded() && isMeMySelf) {
                        ModifyPersonalInfoDialog fragment = ModifyPersonalInfoDialog.findOrCreateFragment(getFragmentManager());
                        fragment.show(getFragmentManager());
                    }
                    break;

                case R.id.user_guaid:
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(getActivity().CLIPBOARD_SERVICE);
                    // The label holds the formatted R.string.guaid text, so only the first number
                    // extracted by StringUtils is put on the clipboard.
                    ClipData clip = ClipData.newPlainText("text", StringUtils.extractFirstNumber(((TextView) v).getText().toString()));
                    clipboard.setPrimaryClip(clip);
                    SystemMsgService.show(getString(R.string.copied_to_clipboard));
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Shows the given string resource as a system message, then opens the sign-in screen.
     */
    private void showLoginDialog(int msgId) {
        if (isAdded()) {
            SystemMsgService.showResource(msgId);
            Intent intent = SignInActivity.makeIntent(getActivity());
            startActivity(intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Starts the baby onboarding flow with the same slide-in animation used for the forum screen.
     */
    private void gotoAddBaby() {
        Intent intent = OnBoardingIntentHelper.newBabyOnBoardIntent(getActivity());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    private void loadUserAvatar(String userAva) {
        if (!TextUtils.isEmpty(userAva)) {
            // Requests a 100x100 thumbnail. An empty avatar leaves the current image unchanged.
            String url = userAva + "?imageMogr2/thumbnail/100x100";
            ImageLoader.getInstance().displayImage(url, mUserAvaIv,
                    ImageOptionsProvider.getInstance().getAvatarOptions());
        }
    }


    /**
     * Loads a 600-pixel-wide thumbnail of the background. The mask appears only after a load
     * completes. On failure or cancel the mask keeps its previous state. An empty URL restores the
     * default drawable and hides the mask.
     */
    private void loadUserInfoBg(String bg) {

        if (!TextUtils.isEmpty(bg)) {

            String s = bg + "?imageMogr2/thumbnail/600x";
            ImageLoader.getInstance()
                    .displayImage(s,
                            mPersonalProfileBg, ImageOptionsProvider.getInstance().getBgOptions(),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String s, View view) {

                                }

                                @Override
                                public void onLoadingFailed(String s, View view, FailReason failReason) {

                                }

                                @Override
                                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                    mProfileBgMask.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onLoadingCancelled(String s, View view) {

                                }
                            });
        } else {
            mPersonalProfileBg.setImageResource(R.drawable.profile_default_bg);
            mProfileBgMask.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the uid, the ownership flag and the tab index as extras, then applies the slide
     * animation.
     */
    private void showMyForum(Activity activity, int indexToShow) {
        Intent intent = new Intent();
        intent.setClass(activity, PersonalForumInfoActivity.class);
        intent.putExtra("KEY_UID", uid);
        intent.putExtra("KEY_ME_MYSELF", isMeMySelf);
        intent.putExtra("KEY_INDEX_TO_SHOW", indexToShow);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.right_slide_in, R.anim.left_slide_out);
    }

    /**
     * The isAdded check ensures getActivity is non-null before UserTagHelper inflates tags into
     * mTagContainer.
     */
    private void updateUserTags(ArrayList<String> tags) {
        if (isAdded()) {
            UserTagHelper.getInstance().updateUserTags(tags, lastTags, getActivity(), mTagContainer);
        }
    }

    /**
     * Only picture type 4 is handled; any other type does nothing. The flow uploads the local
     * path, patches the user with the returned URL, saves the server's template and redraws the
     * background. An upload failure is silent; a patch failure shows a message while the fragment
     * is added.
     */
    public void onNormalPicUpdate(int type, String path) {
        switch (type) {
            case 4:
                QiniuUploader uploader = new QiniuUploader();
                uploader.upload(type, path, new QiniuUploader.UploadListener() {

                    @Override
                    public void onSucceed(String url) {
                        final String bg = url;
                        // Only the fifth constructor argument, the uploaded URL, is non-null, so
                        // the patch body carries just that field.
                        final UserEntity entity = new UserEntity(null, null, null, null, bg, null);

                        final String json = JsonHelper.toJson(entity);

                        final RequestBody body = JsonRequestBodies.toJsonBody(json);

                        getSubscriptions().add(ApiClient.getInstance().apiService().patchUser(body)
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber() {
                                    @Override
                                    public void onNext(Object o) {
                                        onUserInfoUpdated((UserInfoTemplate) o);
                                    }

                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        if (isAdded()) {
                                            SystemMsgService.show("图片上传失败");
                                        }
                                    }

                                    public void onUserInfoUpdated(UserInfoTemplate userInfoTemplate) {
                                        // The SourceEvent is posted before the null check, so
                                        // listeners are told even when the server returns no
                                        // template.
                                        RxBus.getInstance().post(new SourceEvent(4102));
                                        if (userInfoTemplate != null) {
                                            // The cache is updated before the redraw, so a later
                                            // onResume shows the same background.
                                            UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                            if (isAdded()) {
                                                loadUserInfoBg(userInfoTemplate.data.bg);
                                            }
                                        }
                                    }
                                }));
                    }

                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onProgress(int progressValue) {
                    }

                    // The two-argument success callback is left empty; only the single-URL
                    // overload drives the patch.
                    @Override
                    public void onSucceed(String url, String sectionID) {

                    }
                });
                break;
        }

    }
}
