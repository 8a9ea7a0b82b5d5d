/*
 * Models a response with a code and a list of age groups, which starts as an empty list.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class GroupAgeChTemplate {
    public int code;
    public ArrayList<GroupAgeTemplate> data = new ArrayList<>();
}
