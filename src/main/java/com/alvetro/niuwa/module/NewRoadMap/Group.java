/*
 * Holds the ordered roadmap entries of one group, where the first entry may be tagged as its
 * header and the last as its footer. The checks compare that entry's tag case-insensitively with
 * the HEADER and FOOTER constants, and the getters return the first or last entry, or null when
 * the list is null or empty.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import com.alvetro.niuwa.common.util.xutils.CollectionUtils;
import com.alvetro.niuwa.logic.network.json.McTemplete;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Group implements Serializable {
    public static final String HEADER = "header";
    public static final String BODY = "body";
    public static final String FOOTER = "footer";
    private static final long serialVersionUID = -9132949986406865732L;
    private List<McTemplete.RoadmapBean> mRoadMaps = new ArrayList<>();

    public boolean isGroupHeader() {
        return !CollectionUtils.isEmpty(mRoadMaps) && HEADER.equalsIgnoreCase(mRoadMaps.get(0).tag);
    }

    public boolean isGroupFooter() {
        return !CollectionUtils.isEmpty(mRoadMaps) && FOOTER.equalsIgnoreCase(mRoadMaps.get(mRoadMaps.size() - 1).tag);
    }

    public void addData(McTemplete.RoadmapBean roadMap) {
        mRoadMaps.add(roadMap);
    }

    /**
     * Keeps the caller's list itself, so later addData calls add to that same list.
     */
    public void setData(List<McTemplete.RoadmapBean> roadMaps) {
        mRoadMaps = roadMaps;
    }

    public McTemplete.RoadmapBean getGroupHeader() {
        if (mRoadMaps == null || mRoadMaps.size() == 0) {
            return null;
        }
        return mRoadMaps.get(0);
    }

    public McTemplete.RoadmapBean getGroupFooter() {
        if (mRoadMaps == null || mRoadMaps.size() == 0) {
            return null;
        }
        return mRoadMaps.get(mRoadMaps.size() - 1);
    }
}
