/*
 * Builds every intent that opens OnBoardingActivity, plus one that opens BabyInfoActivity for
 * editing a baby. Each OnBoardingActivity factory calls makeIntent with a fixed type and sub type,
 * so the activity always finds all four extras set. Factories without a hint pass -1, and
 * factories without a flag pass null. Only the two- and three-argument phone-step factories and
 * the two completion factories carry a hint resource, and only some of those carry a flag.
 */
package com.alvetro.niuwa.module.onboading;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.StringRes;

import com.alvetro.niuwa.module.register.BabyInfoActivity;

/**
 * Builds the intents that start OnBoardingActivity: the onboarding type picks the first page, the
 * sub type is handed to the phone step (MobilePhoneFragment.setType), the hint and the flag pick
 * the phone step's subtitle.
 */
public class OnBoardingIntentHelper {

    public static final String KEY_ONBOARDING_TYPE = "KEY_ONBOARDING_TYPE";
    public static final String KEY_SUB_TYPE = "KEY_SUB_TYPE";
    public static final String KEY_HINT_RES_ID = "KEY_HINT_RES_ID";
    public static final String KEY_FLAG = "KEY_FLAG";

    /** Baby birthday, nickname, WeChat sign-up, then the phone step. */
    public static final int TYPE_BABY_ONBOARDING = 20481;
    /** WeChat sign-up, then the phone step. */
    public static final int TYPE_WX_REGISTRATION = 20482;
    /** The phone step alone. */
    public static final int TYPE_PHONE_STEP = 20483;

    /**
     * This has the same value, 20483, as TYPE_PHONE_STEP. The two are stored under different keys,
     * so a value means nothing until you know which extra it was read from.
     */
    public static final int SUB_TYPE_REGISTRATION = 20483;
    public static final int SUB_TYPE_PHONE_REQUIRED = 20484;
    public static final int SUB_TYPE_PHONE_REQUIRED_WITH_HINT = 20485;
    public static final int SUB_TYPE_PHONE_INFO_COMPLETION = 20486;
    public static final int SUB_TYPE_PHONE_MODIFY = 20487;
    public static final int SUB_TYPE_PHONE_COMPLETION_WITH_FLAG = 20488;

    /**
     * All four extras are written on every call, including -1 and null, so an intent from here
     * never lacks a key that another factory sets.
     */
    private static Intent makeIntent(Context context, int type, int subType, int hintResId, String flag) {
        Intent intent = new Intent(context, OnBoardingActivity.class);
        intent.putExtra(KEY_ONBOARDING_TYPE, type);
        intent.putExtra(KEY_SUB_TYPE, subType);
        intent.putExtra(KEY_HINT_RES_ID, hintResId);
        intent.putExtra(KEY_FLAG, flag);
        return intent;
    }

    public static Intent newBabyOnBoardIntent(Context context) {
        return makeIntent(context, TYPE_BABY_ONBOARDING, SUB_TYPE_REGISTRATION, -1, null);
    }

    public static Intent makeIntentForWxRegistration(Context context) {
        return makeIntent(context, TYPE_WX_REGISTRATION, SUB_TYPE_REGISTRATION, -1, null);
    }

    public static Intent makeIntentForPhoneRequiredStep(Context context) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_REQUIRED, -1, null);
    }

    /**
     * This uses the same sub type as the three-argument variant; here the flag extra is null.
     */
    public static Intent makeIntentForPhoneRequiredStep(Context context, @StringRes int hintResId) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_REQUIRED_WITH_HINT, hintResId, null);
    }

    /**
     * The flag is stored as given, so a null flag gives the same intent as the two-argument
     * variant.
     */
    public static Intent makeIntentForPhoneRequiredStep(Context context, @StringRes int hintResId, String flag) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_REQUIRED_WITH_HINT, hintResId, flag);
    }

    public static Intent makeIntentForPhoneInfoCompletion(Context context) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_INFO_COMPLETION, -1, null);
    }

    public static Intent makeIntentForPhoneModify(Context context) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_MODIFY, -1, null);
    }

    /**
     * This builds exactly the same intent as makeIntentForPurchaseCompletion. Only the hint and
     * flag that the caller passes tell the two apart.
     */
    public static Intent makeIntentForGuaCoinInfoCompletion(Context context, @StringRes int hintResId, String flag) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_COMPLETION_WITH_FLAG, hintResId, flag);
    }

    /**
     * This is identical to makeIntentForGuaCoinInfoCompletion, with the same type, sub type and
     * extras.
     */
    public static Intent makeIntentForPurchaseCompletion(Context context, @StringRes int hintResId, String flag) {
        return makeIntent(context, TYPE_PHONE_STEP, SUB_TYPE_PHONE_COMPLETION_WITH_FLAG, hintResId, flag);
    }

    /** Editing a baby is the baby form's edit mode. */
    public static Intent makeIntentForBabyEdit(Context context, String id, String nickName, String birthday,
                                               String avatar, String gender) {
        // This skips makeIntent, so none of this class's keys are set; the extras are whatever
        // BabyInfoActivity.makeIntentForBabyEdit puts in.
        return BabyInfoActivity.makeIntentForBabyEdit(context, id, nickName, birthday, avatar, gender);
    }
}
