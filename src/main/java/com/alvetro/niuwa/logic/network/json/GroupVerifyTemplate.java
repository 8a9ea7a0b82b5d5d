/*
 * Models a group verification response: a status code, then a result flag, maximum size, message
 * and a list of age entries.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class GroupVerifyTemplate {
    public int code;
    public DataPart data;

    public static class DataPart {
        public boolean result; // 审核结果
        public int max; // 最大人数
        public String msg; // 错误原因
        public ArrayList<GroupAgeTemplate> ch = new ArrayList<>();
    }
}
