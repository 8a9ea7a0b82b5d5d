/*
 * Screen callbacks used by BabyInitiationMainPresenter: nickname, age-type code, home data, skin,
 * treasure and classroom reminder display.
 */
package com.alvetro.niuwa.module.babyintiation;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.GlobeTemplate;
import com.alvetro.niuwa.logic.network.json.HomeTemplate;

public interface BabyInitiationMainUi extends BaseView {
    void showUserInfo(String info);

    /**
     * Receives the 0 to 3 code from getAgeType, not an age in years.
     */
    void showUiOnAge(int age);

    void showTreasure(GlobeTemplate.Treasure treasure);

    void showClassRoom(String url, boolean isReminder);

    void showMask(boolean isNew);
    void showData(HomeTemplate.DataBean data);
    void showFree(String url);

    void showSkin(HomeTemplate.DataBean.Skin skin);
}
