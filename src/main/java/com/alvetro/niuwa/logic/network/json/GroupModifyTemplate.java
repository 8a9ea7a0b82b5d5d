package com.alvetro.niuwa.logic.network.json;

public class GroupModifyTemplate {
    public String _id;
    public String title;
    public String desc;
    public String agech;
    public String ava;

    public GroupModifyTemplate() {
    }

    /**
     * The age argument is stored in agech and avatar in ava. The names differ from the parameters.
     */
    public static GroupModifyTemplate newInstance(String id, String title, String desc, String age, String avatar) {
        GroupModifyTemplate group = new GroupModifyTemplate();

        group._id = id;
        group.title = title;
        group.desc = desc;
        group.agech = age;
        group.ava = avatar;

        return group;
    }
}
