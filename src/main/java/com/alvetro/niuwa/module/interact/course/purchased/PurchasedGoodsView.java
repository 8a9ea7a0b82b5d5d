/*
 * View contract for the purchased-goods activity that adds nothing to BaseView.
 */
package com.alvetro.niuwa.module.interact.course.purchased;

import com.alvetro.niuwa.common.base.BaseView;

public interface PurchasedGoodsView extends BaseView {
}
