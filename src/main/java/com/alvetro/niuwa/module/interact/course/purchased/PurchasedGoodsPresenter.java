/*
 * Presenter for the purchased-goods activity that adds nothing to BasePresenter.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BasePresenter;

public class PurchasedGoodsPresenter extends BasePresenter<PurchasedGoodsView> {
}
