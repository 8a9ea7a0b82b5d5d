/*
 * One static helper that copies consecutive slices of a list into new lists.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a list into consecutive groups.
 */
public class CollectionGroupUtil {

    /**
     * Groups of quantity items in list order; the last group holds the rest. For example seven
     * items by 4 give groups of 4 and 3.
     */
    public static <T> ArrayList<ArrayList<T>> groupListByQuantity(List<T> list, int quantity) {
        ArrayList<ArrayList<T>> groups = new ArrayList<>();
        for (int i = 0; i < list.size(); i += quantity) {
            // Each group is copied out of subList, so the groups stay valid if the source list
            // changes later. An empty list gives no groups; quantity must be at least 1.
            groups.add(new ArrayList<>(list.subList(i, Math.min(i + quantity, list.size()))));
        }
        return groups;
    }
}
