/*
 * Callbacks the address fragment implements: report success and filling the form from an
 * AddressTemplete.
 */
package com.alvetro.niuwa.module.story;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.AddressTemplete;

public interface KeepAddressFragmentView extends BaseView {
    void onReportUserAddressSuccess();
    void updateUI(AddressTemplete addressTemplete);
}
