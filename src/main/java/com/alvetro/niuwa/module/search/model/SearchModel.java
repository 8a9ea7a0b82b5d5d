/*
 * Keeps a past search's keyword, first visible row and result list together so they can be handed
 * back as one object. The constructor stores the list reference it is given, without making a
 * copy.
 */
package com.alvetro.niuwa.module.search.model;

import com.alvetro.niuwa.logic.network.json.AbstractResData;

import java.util.ArrayList;

/**
 * The state of an earlier audio or video search that a channel screen hands back to
 * SearchActivity: the keyword, the first visible row and the results shown.
 */
public class SearchModel {

    public String searchKeyWord;
    public int searchFirstPos;
    public ArrayList<? extends AbstractResData> lstSearchResult;

    public SearchModel(String searchKeyWord, int searchFirstPos, ArrayList<? extends AbstractResData> lstSearchResult) {
        this.searchKeyWord = searchKeyWord;
        this.searchFirstPos = searchFirstPos;
        this.lstSearchResult = lstSearchResult;
    }
}
