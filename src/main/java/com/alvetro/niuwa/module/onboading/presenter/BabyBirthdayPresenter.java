/*
 * Presenter for BabyBirthdayFragment; it declares nothing beyond what BasePresenter provides.
 */
package com.alvetro.niuwa.module.onboading.presenter;

import com.alvetro.niuwa.common.base.BasePresenter;
import com.alvetro.niuwa.module.onboading.fragment.BabyBirthdayFragment;

public class BabyBirthdayPresenter extends BasePresenter<BabyBirthdayFragment> {
}
