/*
 * Adds three getters to the base view contract: a search keyword, a first position and a list of
 * result data.
 */
package com.alvetro.niuwa.module.search;

import com.alvetro.niuwa.common.base.BaseView;
import com.alvetro.niuwa.logic.network.json.AbstractResData;

import java.util.ArrayList;

public interface SearchView extends BaseView {
    String getSearchKeyWord();

    int getSearchFirstPos();

    ArrayList<? extends AbstractResData> getLstSearchResult();
}
