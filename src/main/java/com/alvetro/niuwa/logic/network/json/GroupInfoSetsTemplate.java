/*
 * Models a response with a code and a list of group data items, which starts as an empty list.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class GroupInfoSetsTemplate {
    public int code;
    public ArrayList<GroupInfoTemplate.GroupData> data = new ArrayList<>();
}
