/*
 * Shows a form for adding or editing a child's nickname, birthday, gender and avatar, and sends it
 * to the server through ApiClient. Callers build the launching Intent with one of the
 * makeIntentFor factories. Its KEY_TYPE extra picks the title, the buttons, the prefilled values
 * and the back-button behaviour in onCreate, the submit listener and onBackPressed. Submitting
 * adds a new baby when mBid is empty and updates the existing one otherwise; babyActionSub stores
 * the reply in UserInfoManager, posts a SourceEvent and finishes with RESULT_OK. An avatar picked
 * in AvatarActivity arrives as a PictureEvent on RxBus, is uploaded, and its URL is kept in
 * mAvatar for the next submit.
 */
package com.alvetro.niuwa.module.register;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvetro.niuwa.R;
import com.alvetro.niuwa.common.base.BaseActivity;
import com.alvetro.niuwa.common.dialog.DatePickerFragment;
import com.alvetro.niuwa.common.dialog.ProgressDialogFragment;
import com.alvetro.niuwa.common.helper.validator.ButtonFieldHelper;
import com.alvetro.niuwa.common.helper.validator.FieldChecker;
import com.alvetro.niuwa.common.helper.validation.BabyNameWatcher;
import com.alvetro.niuwa.common.helper.validation.BirthdayWatcher;
import com.alvetro.niuwa.common.helper.validation.GenderWatcher;
import com.alvetro.niuwa.common.util.CrashReporter;
import com.alvetro.niuwa.common.util.DateUtils;
import com.alvetro.niuwa.common.util.SystemUtils;
import com.alvetro.niuwa.common.util.xutils.EditTextHelper;
import com.alvetro.niuwa.common.widget.CircleImageView;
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
import com.alvetro.niuwa.logic.network.http.entity.ServerErrorEntity;
import com.alvetro.niuwa.logic.network.json.NewBabyInfoTemplate;
import com.alvetro.niuwa.logic.network.json.UserInfoTemplate;
import com.alvetro.niuwa.module.settings.AvatarActivity;
import com.alvetro.niuwa.services.SystemMsgService;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BabyInfoActivity extends BaseActivity implements View.OnClickListener, DatePickerFragment.OnDateSetListener {

    private static final String TAG = BabyInfoActivity.class.getSimpleName();
    /**
     * Screen modes stored under KEY_TYPE; onCreate, the submit listener and onBackPressed switch
     * on them. In onCreate, any other value sets RESULT_CANCELED and calls finish.
     */
    public static final int TYPE_BABY_ADD = 4099;
    public static final int TYPE_BABY_EDIT = 4100;

    /**
     * Guest and legacy-user add modes hide the top back button and make back need two presses
     * within MAX_WAIT_TIME. Only guest mode shows the top-right button and calls putGuestUser
     * while nobody is logged in.
     */
    public static final int TYPE_GUEST_BABY_ADD = 4101;
    public static final int TYPE_LEGACY_USER_BABY_ADD = 4102;

    /**
     * Each factory starts the screen in one mode by putting the matching TYPE_ constant under
     * KEY_TYPE; the three add factories carry no other extras.
     */
    @NonNull
    public static Intent makeIntentForBabyAdd(@NonNull Context context) {
        Intent i = new Intent(context,BabyInfoActivity.class);
        i.putExtra(KEY_TYPE,TYPE_BABY_ADD);
        return i;
    }
    @NonNull
    public static Intent makeIntentForGuestBabyAdd(@NonNull Context context) {
        Intent i = new Intent(context,BabyInfoActivity.class);
        i.putExtra(KEY_TYPE,TYPE_GUEST_BABY_ADD);
        return i;
    }
    @NonNull
    public static Intent makeIntentForLegacyUserBabyAdd(@NonNull Context context) {
        Intent i = new Intent(context,BabyInfoActivity.class);
        i.putExtra(KEY_TYPE,TYPE_LEGACY_USER_BABY_ADD);
        return i;
    }
    /**
     * Only the edit factory passes the baby's id and current values. A non-empty id makes the
     * later submit send an update instead of adding a new baby, and the birthday string is parsed
     * again in onCreate with DateUtils.parseSimpleDateToMillis.
     */
    @NonNull
    public static Intent makeIntentForBabyEdit(@NonNull Context context, @NonNull String id, @Nullable String nickName,
            @Nullable String birthday, @Nullable String avatar, @Nullable String gender) {
        Intent i = new Intent(context,BabyInfoActivity.class);
        i.putExtra(KEY_TYPE,TYPE_BABY_EDIT);
        i.putExtra(KEY_ID,id);
        i.putExtra(KEY_NICK,nickName);
        i.putExtra(KEY_BIRTHDAY,birthday);
        i.putExtra(KEY_AVATAR,avatar);
        i.putExtra(KEY_GENDER,gender);
        return i;
    }

    /**
     * Extra keys shared by the factories and onCreate; an Intent built by hand must use the same
     * keys or onCreate finds no type.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_NICK = "KEY_NICK";
    public static final String KEY_BIRTHDAY = "KEY_BIRTHDAY";
    public static final String KEY_AVATAR = "KEY_AVATAR";
    public static final String KEY_GENDER = "KEY_GENDER";

    private InputMethodManager mImm;
    private DatePickerFragment mDatePickerDialog;
    /**
     * Result set when the guest or legacy add screen is left by a second back press within
     * MAX_WAIT_TIME; the other exits set RESULT_CANCELED or RESULT_OK.
     */
    public static final int RESULT_CODE_CLOSE_APP = 0x8888;
    private EditText mBabyName;

    private EditText mBabyBirthday;

    private CircleImageView mChildAvatarIv;

    private RadioGroup mGenderGroup;

    private TextView mDeleteBaby;

    private View mBabyRegisterContainer;

    private ImageView mBack;

    private ImageView mBackEditBaby;
    private View mBackBtn;
    private TextView mTopRightBtn;
    private View mChildAvatarTv;

    /**
     * Filled only from the edit-mode extras in onCreate. mBid stays null in the add modes, and
     * that is what sends their submits to addBaby. mAvatar is also replaced by the uploaded URL in
     * onChildAvatarUpdate.
     */
    private String mBid;
    private String mNick;
    private String mBirthday;
    private String mAvatar;
    private String mGender;
    private TextView mAddBabyBtn;

    /**
     * One of the TYPE_ constants, read once in onCreate and never changed afterwards.
     */
    private int mType;
    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * Validation state behind the submit button, built in onCreate and fed by the name, birthday
     * and gender watchers.
     */
    private FieldChecker mBabyInfoChecker;




    /**
     * Clicking either gender radio button gives focus to the whole RadioGroup.
     */
    View.OnClickListener mGenderGroupFocusListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            mGenderGroup.requestFocus();
        }
    };

    /**
     * Shared handler for the title-bar back and top-right buttons, both avatar views and the
     * delete link; unknown ids are ignored.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {

                case R.id.action_back:
                    onBackPressed();
                    break;

                // Top-right button, visible only in guest add mode: it leaves with RESULT_CANCELED
                // and bypasses the double-press rule that onBackPressed applies in that mode.
                case R.id.action_perform:
                    setResult(Activity.RESULT_CANCELED);
                    BabyInfoActivity.this.finish();
                    break;
                // AvatarActivity is started without a request code, so no result is read here; the
                // new picture reaches onChildAvatarUpdate through the PictureEvent subscription
                // made in addPicEventObserver.
                case R.id.baby_avatar_tv:
                case R.id.baby_avatar_iv:
                    hideSoftInput();
                    Intent intent = new Intent(BabyInfoActivity.this, AvatarActivity.class);
                    intent.putExtra("key_avatar_type", 2);
                    BabyInfoActivity.this.startActivity(intent);
                    break;
                case R.id.delete_baby:
                    hideSoftInput();
                    showDeleteBabyDlg();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Submit handler. In guest mode with no login it first creates a guest user; otherwise it
     * validates the name and birthday, logs an analytics event and sends the add or update
     * request.
     */
    View.OnClickListener mOnAddBabyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The guest user must exist before any baby request, so the form values are not read
            // in this branch at all.
            if (mType == TYPE_GUEST_BABY_ADD && !UserInfoManager.getInstance().isLoggedIn()) {
                mProgressDialogFragment.showDialog(getSupportFragmentManager());
                getSubscriptions().add(
                        ApiClient.getInstance().apiService().putGuestUser()
                                .subscribeOn(Schedulers.io())
                                .unsubscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<UserInfoTemplate>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        // On failure only the progress dialog closes; the form
                                        // stays as filled and the user must tap the button again.
                                        if (mProgressDialogFragment.isAdded()) {
                                            mProgressDialogFragment.dismissAllowingStateLoss();
                                        }
                                    }
                                    @Override
                                    public void onNext(UserInfoTemplate userInfoTemplate) {
                                        if (mProgressDialogFragment.isAdded()) {
                                            mProgressDialogFragment.dismissAllowingStateLoss();
                                        }
                                        // Clicks the submit button again so this listener re-runs
                                        // and checks the login state anew; if isLoggedIn is still
                                        // false, the guest call is made once more.
                                        mAddBabyBtn.performClick();
                                    }
                                })
                );
            } else {
                // The birthday is taken exactly as onDateSet wrote it, e.g. "2015-1-5"; the gender
                // is the string the checker holds under id 106, one of the three ids it was built
                // with.
                String babyName = mBabyName.getText().toString().trim();
                String babyBirthday = mBabyBirthday.getText().toString();
                String babyGender = (String) mBabyInfoChecker.getFieldValue(106);
                if (!TextUtils.isEmpty(babyName) && !TextUtils.isEmpty(babyBirthday)) { //必填项有空项目时提醒完善，如果都填了就发送请求
                    // The 20-character limit is checked on the trimmed name before inner newlines
                    // are removed, so each newline still counts: 19 letters with two inner
                    // newlines give 21 and are rejected.
                    if (babyName.length() > 20) {
                        SystemMsgService.show("宝宝昵称不能超过20个字符");
                        return;
                    } else {
                        babyName = babyName.trim().replace("\n", "");
                        Map<String, Object> props = new HashMap<String, Object>();
                        switch (mType) {
                            case TYPE_BABY_ADD:
                            case TYPE_GUEST_BABY_ADD:
                            case TYPE_LEGACY_USER_BABY_ADD:

                                // Add modes report gender as "Male" only for "boy"; any other
                                // value, including "girl" or none, is sent as "Female". The edit
                                // case below sends the raw gender and uses the key "With Photo"
                                // instead of "withPhoto".
                                props.put("Age", babyBirthday);
                                props.put("withPhoto", !TextUtils.isEmpty(mAvatar));
                                props.put("Gender", "boy".equals(babyGender) ? "Male" : "Female");
                                AnalyticsTracker.getInstance().trackEvent("Add Baby", props);
                                break;
                            case TYPE_BABY_EDIT:
                                props.put("Age", babyBirthday);
                                props.put("Gender", babyGender);
                                props.put("With Photo", !TextUtils.isEmpty(mAvatar));
                                AnalyticsTracker.getInstance().trackEvent("Edit Baby", props);
                                break;

                        }

                        // Turned into epoch milliseconds for the request template; the text is in
                        // the format onDateSet writes and the edit branch of onCreate normalises
                        // to.
                        long birthday = DateUtils.parseSimpleDateToMillis(babyBirthday);
                        // Shown only when not already added, so a repeated tap does not add the
                        // fragment a second time.
                        if (mProgressDialogFragment != null && !mProgressDialogFragment.isAdded()) {
                            mProgressDialogFragment.showDialog(getSupportFragmentManager());
                        }

                        // An empty mBid means an add mode: a Put template goes to addBaby. Edit
                        // mode carries the id in a Patch template to updateBaby. Both replies are
                        // handled by babyActionSub.
                        if (TextUtils.isEmpty(mBid)) {
                            NewBabyInfoTemplate.PutBabyInfoTemplate babyInfoTemplate = new NewBabyInfoTemplate.PutBabyInfoTemplate(babyName, birthday, mAvatar,babyGender);
                            RequestBody body = JsonRequestBodies.toJsonBody(JsonHelper.toJson(babyInfoTemplate));
                            getSubscriptions().add(ApiClient.getInstance().apiService().addBaby(body)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(babyActionSub()));
                        } else {
                            NewBabyInfoTemplate.PatchBabyInfoTemplate babyInfoTemplate = new NewBabyInfoTemplate.PatchBabyInfoTemplate(mBid, babyName, birthday, mAvatar,babyGender);
                            RequestBody body = JsonRequestBodies.toJsonBody(JsonHelper.toJson(babyInfoTemplate));
                            getSubscriptions().add(ApiClient.getInstance().apiService().updateBaby(body)
                                    .subscribeOn(Schedulers.io())
                                    .unsubscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(babyActionSub()));
                        }
                    }
                } else {
                    SystemMsgService.show("宝贝信息不能有空项");
                }
            }
        }
    };

    /**
     * Builds the subscriber for both the add and the update call. On success it writes the
     * returned baby into UserInfoManager with addOrUpdateBaby, posts SourceEvent 4103 on RxBus,
     * closes the progress dialog and finishes with RESULT_OK; a null reply skips the store and the
     * event but still finishes. On error it closes the dialog and shows the server message when
     * parseServerError returns one, leaving the form open for another try.
     */
    private Subscriber<UserInfoTemplate.BabyInfoDataTmp> babyActionSub() {
        return new Subscriber<UserInfoTemplate.BabyInfoDataTmp>() {
            @Override
            public void onCompleted() {
                // Runs after onNext has already called finish; it only hides the keyboard.
                hideSoftInput();
            }

            @Override
            public void onError(Throwable throwable) {
                if (mProgressDialogFragment != null)
                    mProgressDialogFragment.dismissAllowingStateLoss();
                ServerErrorEntity errBean = ApiClient.getInstance().parseServerError(throwable);
                if (errBean != null)
                    SystemMsgService.show(errBean.msg);
            }

            @Override
            public void onNext(UserInfoTemplate.BabyInfoDataTmp userInfoTemplate) {
                if (userInfoTemplate != null) {
                    UserInfoManager.getInstance().addOrUpdateBaby(new UserInfoTemplate.BabyInfoData(userInfoTemplate.data._id,
                            userInfoTemplate.data.nick,
                            userInfoTemplate.data.bd,
                            userInfoTemplate.data.prt,
                            userInfoTemplate.data.ava,
                            userInfoTemplate.data.gender), false);
                    RxBus.getInstance().post(new SourceEvent(4103));
                }
                if (mProgressDialogFragment != null)
                    mProgressDialogFragment.dismissAllowingStateLoss();
                reportAddBabySucceed();
                setResult(Activity.RESULT_OK);
                BabyInfoActivity.this.finish();
            }
        };
    }


    /**
     * Sends the same "Edit Baby" event, without properties, after every successful add or update.
     */
    private void reportAddBabySucceed() {
        AnalyticsTracker.getInstance().trackEvent("Edit Baby");
    }

    /**
     * Listens on RxBus for PictureEvent through a subscription kept in getSubscriptions(). Only
     * eventType 4112 is acted on, and its picture path goes to onChildAvatarUpdate. Bus errors are
     * dropped by the empty second action.
     */
    private void addPicEventObserver() {
        getSubscriptions().add(RxBus.getInstance().toObservable(PictureEvent.class).subscribe(new Action1<PictureEvent>() {
            @Override
            public void call(PictureEvent updateEvent) {
                switch (updateEvent.eventType) {
                    case 4112:
                        onChildAvatarUpdate(updateEvent.getPicUrl());
                        break;

                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        }));
    }

    /**
     * Reads the mode, wires the form views and listeners, then sets up the title, the prefilled
     * values and the delete link for that mode. It ends by creating the date picker, the progress
     * dialog and the field checker with its three watchers.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        AnalyticsTracker.getInstance().trackEvent("Edit Baby View");
        // Without extras there is no KEY_TYPE, so the screen closes before any view is built.
        if (intent == null || intent.getExtras() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        final Bundle bundle = intent.getExtras();
        addPicEventObserver();
        mType = bundle.getInt(KEY_TYPE);
        setContentView(R.layout.activity_common_form_action_layout);
        mBabyRegisterContainer = findViewById(R.id.baby_info_container);
        mBabyRegisterContainer.setVisibility(View.VISIBLE);
        mBabyName = (EditText) findViewById(R.id.baby_info_et);
        mBabyBirthday = (EditText) findViewById(R.id.baby_birthday_et);
        mChildAvatarTv = findViewById(R.id.baby_avatar_tv);
        mChildAvatarTv.setOnClickListener(mOnClickListener);
        mChildAvatarIv = (CircleImageView) findViewById(R.id.baby_avatar_iv);
        mChildAvatarIv.setOnClickListener(mOnClickListener);
        mDeleteBaby = (TextView) findViewById(R.id.delete_baby);
        mGenderGroup = (RadioGroup) findViewById(R.id.baby_gender_rg);
        findViewById(R.id.gender_male).setOnClickListener(mGenderGroupFocusListener);
        findViewById(R.id.gender_female).setOnClickListener(mGenderGroupFocusListener);
        mBackEditBaby = (ImageView) findViewById(R.id.back_editbaby);
        mBackEditBaby.setOnClickListener(this);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mAddBabyBtn = (TextView) findViewById(R.id.add_baby);
        mAddBabyBtn.setOnClickListener(mOnAddBabyClickListener);

        // The back button, the top-right button and the title are looked up in this separately
        // inflated title layout, not in the content view.
        final View v = LayoutInflater.from(this).inflate(R.layout.common_title_layout, null);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(false);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);


        mBackBtn = v.findViewById(R.id.action_back);
        mBackBtn.setOnClickListener(mOnClickListener);
        mTopRightBtn = (TextView) v.findViewById(R.id.action_perform);
        mTopRightBtn.setOnClickListener(mOnClickListener);
        // Hidden for every mode except guest add, which shows it in its case below.
        mTopRightBtn.setVisibility(View.GONE);
        mTopRightBtn.setText(R.string.already_have_account);
        mTopRightBtn.setEnabled(true);
        mTopRightBtn.setTextColor(getResources().getColor(R.color.color_default_gray));

        TextView title = (TextView) v.findViewById(R.id.title_tv);

        getActionBar().hide();
        switch (mType) {
            case TYPE_BABY_ADD:
                mAddBabyBtn.setText(R.string.add);
                mDeleteBaby.setVisibility(View.GONE);
                AnalyticsTracker.getInstance().trackEvent("Add Baby View");
                title.setText(R.string.add_baby);
                break;

            case TYPE_BABY_EDIT:
                mDeleteBaby.setOnClickListener(mOnClickListener);

                // Edit mode is the only one that fills mBid and the other baby values from the
                // extras.
                mBid = bundle.getString(KEY_ID);
                mNick = bundle.getString(KEY_NICK);
                mBirthday = bundle.getString(KEY_BIRTHDAY);
                mAvatar = bundle.getString(KEY_AVATAR);
                // The "" default keeps the String switch below from receiving null, which would
                // throw a NullPointerException.
                mGender = bundle.getString(KEY_GENDER,"");
                // Brings the birthday extra into the text format that onDateSet writes. The submit
                // path (DateUtils.parseSimpleDateToMillis) and the picker's split("-") both read that format.
                long birthdayTime = DateUtils.parseSimpleDateToMillis(mBirthday);
                mBirthday = DateUtils.formatSimpleDateMillis(birthdayTime);
                // Posted so the text and the radio check are set after onCreate returns. By then
                // the name, birthday and gender watchers attached at the end of onCreate are in
                // place and see the prefilled values.
                mBabyName.post(new Runnable() {
                    @Override
                    public void run() {
                        mBabyName.setText(mNick);
                        mBabyBirthday.setText(mBirthday);
                        // A gender other than "boy" or "girl", including the empty default, leaves
                        // both radio buttons unchecked.
                        switch (mGender){
                            case "boy":
                                mGenderGroup.check(R.id.gender_male);
                                break;
                            case "girl":
                                mGenderGroup.check(R.id.gender_female);
                                break;
                        }
                    }
                });
                mAddBabyBtn.setText(R.string.edit);

                // Delete is offered only when more than one baby is stored, so the last remaining
                // baby cannot be removed from this screen.
                if (UserInfoManager.getInstance().getBabyCount() > 1) {
                    mDeleteBaby.setVisibility(View.VISIBLE);
                } else {
                    mDeleteBaby.setVisibility(View.GONE);
                }
                title.setText(R.string.baby_info);
                break;

            case TYPE_GUEST_BABY_ADD:
                mBackBtn.setVisibility(View.GONE);
                mAddBabyBtn.setText(R.string.add);
                mDeleteBaby.setVisibility(View.GONE);
                mTopRightBtn.setVisibility(View.VISIBLE);
                title.setText(R.string.add_baby);
                AnalyticsTracker.getInstance().trackEvent("Add Baby View");
                break;
            case TYPE_LEGACY_USER_BABY_ADD:
                mBackBtn.setVisibility(View.GONE);
                mAddBabyBtn.setText(R.string.add);
                mDeleteBaby.setVisibility(View.GONE);
                title.setText(R.string.add_baby);
                AnalyticsTracker.getInstance().trackEvent("Add Baby View");
                break;
            default:
                setResult(RESULT_CANCELED);
                finish();
        }

        // In edit mode an existing avatar URL is shown at once; the add modes start with mAvatar
        // null and show nothing here.
        if (!TextUtils.isEmpty(mAvatar)) {
            updateChildAva(mAvatar);
        }


        // A single picker instance from DatePickerFragment.getInstance, reporting chosen dates
        // back to onDateSet.
        mDatePickerDialog = DatePickerFragment.getInstance(getSupportFragmentManager())
                .setOnDateSetListener(this);
        // Every touch on the birthday field is consumed because onTouch returns true, so the field
        // never handles it itself and the date picker is the only way to enter a date.
        mBabyBirthday.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideSoftInput();

                    if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                        // Reads the current text back into picker values: "2015-1-5" gives year
                        // 2015, month 0 (the picker counts months from zero, undoing the +1 in
                        // onDateSet) and day 5. With an empty field, year stays 0 and the picker
                        // keeps its own date.
                        int year = 0, month = 0, day = 0;
                        if (!TextUtils.isEmpty(mBabyBirthday.getText())) {
                            String[] bd = mBabyBirthday.getText().toString().split("-");
                            if (!TextUtils.isEmpty(bd[0]))
                                year = Integer.parseInt(bd[0]);
                            if (!TextUtils.isEmpty(bd[0]))
                                month = Integer.valueOf(bd[1]) - 1;
                            if (!TextUtils.isEmpty(bd[0]))
                                day = Integer.valueOf(bd[2]);
                        }
                        if (year != 0)
                            mDatePickerDialog.setDate(year, month, day);
                        mDatePickerDialog.showDialog(getSupportFragmentManager());
                    }
                    mBabyBirthday.requestFocus();
                }
                return true;
            }
        });
        mProgressDialogFragment = ProgressDialogFragment.getInstance(getSupportFragmentManager());
        // The helper gets the submit button and the ids 104, 105 and 106; each watcher passes its
        // field's value to it, and the submit listener reads the gender back under 106.
        mBabyInfoChecker = new ButtonFieldHelper(mAddBabyBtn, 104, 105, 106);
        new BabyNameWatcher(mBabyInfoChecker).attachTo(mBabyName);
        new BirthdayWatcher(mBabyInfoChecker).attachTo(mBabyBirthday);
        new GenderWatcher(mBabyInfoChecker).attachTo(mGenderGroup);
    }

    /**
     * Loads a remote avatar into the round image view after appending an image-processing query
     * string to the URL; an empty URL is ignored.
     */
    private void updateChildAva(final String childAva) {
        if (!TextUtils.isEmpty(childAva)) {
            String url = childAva + "?imageMogr2/thumbnail/200x";
            ImageLoader.getInstance().displayImage(url, mChildAvatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EditTextHelper.release(mBabyName);
    }

    /**
     * When an InputMethodManager is held, asks it to hide the keyboard for the name field's
     * window; any exception is logged through CrashReporter and swallowed so the caller carries
     * on.
     */
    private void hideSoftInput() {
        if (mImm != null) {
            IBinder token = mBabyName.getWindowToken();
            try {
                mImm.hideSoftInputFromWindow(token, 0);
            } catch (Exception e) {
                CrashReporter.logException(e);
            }
        }
    }

    /**
     * Time of the last back press in the guest and legacy add modes. Because it starts at 0, the
     * first press always shows the hint.
     */
    long lastTime;
    private static final int MAX_WAIT_TIME = 2000;

    /**
     * Press at time t shows the hint and stores t; a second press at t+1500 is under 2000 ms and
     * closes with RESULT_CODE_CLOSE_APP, while one at t+2500 only shows the hint again and
     * restarts the window.
     */
    private void oneMoreClickExit() {
        final long now = System.currentTimeMillis();
        if (now - lastTime >= MAX_WAIT_TIME) {
            SystemMsgService.show("再按一次退出示例乐园");
            lastTime = now;
        } else {
            setResult(RESULT_CODE_CLOSE_APP);
            finish();
        }
    }

    /**
     * Guest and legacy add modes can only be left by the double press, which returns
     * RESULT_CODE_CLOSE_APP. All other modes hide the keyboard and close with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        switch (mType) {
            case TYPE_GUEST_BABY_ADD:
            case TYPE_LEGACY_USER_BABY_ADD:
                oneMoreClickExit();
                break;
            default:
                hideSoftInput();
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds a confirmation dialog 90% of the screen wide, e.g. 972 px on a 1080 px screen, which
     * Cancel, the back key or an outside touch can dismiss.
     */
    private void showDeleteBabyDlg() {
        final Dialog dialog = new Dialog(this, R.style.FullScreenDialog);
        dialog.getWindow().getAttributes();
        dialog.setContentView(R.layout.delete_baby_dialog_layout);
        int width = SystemUtils.getScreenWidth() * 9 / 10;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setLayout(width, height);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The chosen baby id is captured when the dialog is built so that it can be chosen again
        // after the refreshed user data is saved.
        final String cur_bid = UserInfoManager.getInstance().getChosenBabyId();
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mProgressDialogFragment != null &&
                        (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
                    mProgressDialogFragment.showDialog(getSupportFragmentManager());
                }

                //删除当前宝宝
                if (!TextUtils.isEmpty(mBid)) {
                    // The request uses mBid, which only edit mode fills; the delete link is wired
                    // only in that mode.
                    getSubscriptions().add(ApiClient.getInstance().apiService().deleteBaby(mBid)
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (mProgressDialogFragment != null)
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    dialog.dismiss();
                                    onBackPressed();
                                }

                                // The reply is the whole user record. It replaces the saved
                                // template, the earlier chosen baby is selected again, and
                                // SourceEvent 4102 is posted. Success, failure and a null reply
                                // all close both dialogs and call onBackPressed, which in edit
                                // mode finishes with RESULT_CANCELED.
                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    if (userInfoTemplate != null) {
                                        try {
                                            UserInfoManager.getInstance().saveTemplate(userInfoTemplate);
                                            UserInfoManager.getInstance().chooseBabyById(cur_bid);
                                            RxBus.getInstance().post(new SourceEvent(4102));
                                        } catch ( Exception e) {
                                            // failures are ignored; the dialog is closed either way
                                        }finally {
                                            if (mProgressDialogFragment != null)
                                                mProgressDialogFragment.dismissAllowingStateLoss();
                                            dialog.dismiss();
                                            onBackPressed();
                                        }

                                    }else{
                                        if (mProgressDialogFragment != null)
                                            mProgressDialogFragment.dismissAllowingStateLoss();
                                        dialog.dismiss();
                                        onBackPressed();
                                    }
                                }
                            }));
                }
            }
        });

        // Any exception from showing the dialog is ignored, so a failed show leaves the screen as
        // it was.
        try {
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Called with a local file path from a PictureEvent; the image is shown from the file at once
     * while a progress dialog runs. In guest add mode without a login, a guest user is created
     * first and the method calls itself again with the same path. Otherwise the file goes to
     * QiniuUploader, and on success its URL replaces mAvatar for the next submit.
     */
    public void onChildAvatarUpdate(final String path) {

        if (mProgressDialogFragment != null &&
                (!mProgressDialogFragment.isAdded() || !mProgressDialogFragment.isHidden())) {
            mProgressDialogFragment.showDialog(getSupportFragmentManager());
        }
        ImageLoader.getInstance().displayImage("file://" + path, mChildAvatarIv, ImageOptionsProvider.getInstance().getAvatarOptions());
        if(mType == TYPE_GUEST_BABY_ADD && !UserInfoManager.getInstance().isLoggedIn()){
            getSubscriptions().add(
                    ApiClient.getInstance().apiService().putGuestUser()
                            .subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<UserInfoTemplate>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    if (mProgressDialogFragment != null)
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    SystemMsgService.show("头像上传失败");
                                }
                                @Override
                                public void onNext(UserInfoTemplate userInfoTemplate) {
                                    if (mProgressDialogFragment != null)
                                        mProgressDialogFragment.dismissAllowingStateLoss();
                                    onChildAvatarUpdate( path);
                                }
                            })
            );
        }else {
            // mAvatar changes only in onSucceed, so a submit made before the upload ends sends the
            // previous avatar, or none at all in an add mode.
            new QiniuUploader().upload(1, path, new QiniuUploader.UploadListener() {

                @Override
                public void onSucceed(String url) {
                    mAvatar = url;
                    if (mProgressDialogFragment != null)
                        mProgressDialogFragment.dismissAllowingStateLoss();
                }

                @Override
                public void onProgress(int percent) {

                }

                @Override
                public void onSucceed(String url, String section_id) {
                }

                @Override
                public void onFailed() {
                    if (mProgressDialogFragment != null)
                        mProgressDialogFragment.dismissAllowingStateLoss();
                    SystemMsgService.show("头像上传失败");
                }
            });
        }
    }


    /**
     * Accepts years 1981 through 2036 and writes the date without zero padding, with the month
     * made one-based: year 2015, month 0, day 5 gives "2015-1-5". An out-of-range year shows an
     * error and returns false.
     */
    @Override
    public boolean onDateSet(Dialog dialog, int year, int month, int day) {
        boolean r;
        if (1980 < year && year < 2037) {
            mBabyBirthday.setText(year + "-" + (month + 1) + "-" + day);
            r = true;
        } else {
            SystemMsgService.showResource(R.string.baby_birthday_illegal);
            r = false;
        }
        return r;
    }

    /**
     * Handles the in-form back arrows. They finish without calling setResult, so the caller sees
     * the default RESULT_CANCELED, and they bypass the double-press rule of onBackPressed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
            case R.id.back_editbaby:
                finish();
                break;
        }
    }
}
