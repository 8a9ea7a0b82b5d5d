/*
 * Serializable response wrapper that pairs a status code with one SingleVideoData record.
 */
package com.alvetro.niuwa.logic.network.json;

import java.io.Serializable;

public class VideoMetaDataTemplate implements Serializable {

    private static final long serialVersionUID = 2088587173293914723L;

    public int code;

    public SingleVideoData data;
}
