/*
 * Carries the fields for creating a group: title, description, age channel, maximum size and
 * avatar.
 */
package com.alvetro.niuwa.logic.network.json;

public class GroupCreateTemplate {
    public String title;
    public String desc;
    public String agech;

    public int max;
    public String ava;

    /**
     * Copies each argument into the matching field, without checking them.
     */
    public static GroupCreateTemplate newInstance(String title, String desc, String agech, int max, String ava) {
        GroupCreateTemplate t = new GroupCreateTemplate();
        t.title = title;
        t.desc = desc;
        t.agech = agech;
        t.max = max;
        t.ava = ava;
        return t;
    }
}
