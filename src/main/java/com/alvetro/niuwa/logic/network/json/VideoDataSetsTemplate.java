/*
 * Response wrapper: a status code and a list of SingleVideoData, empty until filled.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.ArrayList;

public class VideoDataSetsTemplate {
    public int code;
    public ArrayList<SingleVideoData> data = new ArrayList<>();
}
