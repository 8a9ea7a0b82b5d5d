/*
 * Callbacks through which the presenter reports refresh and load-more results and reads the
 * channel id it requests.
 */
package com.alvetro.niuwa.module.hotsubject;

import com.alvetro.niuwa.common.base.BaseView;

import java.util.ArrayList;

public interface HotSubjectUI extends BaseView {

    void onRefreshNewSuccess(ArrayList<Object> hotSubjectList);

    void onRefreshNewFailed();

    void onLoadMoreSuccess(ArrayList<Object> hotSubjectList);

    void onLoadMoreFailed();

    String getChannelID();

    void addListHeaderView();
}
