/*
 * Plain holder with public fields bid, cid, cnt and ts, all filled by the caller.
 */
package com.alvetro.niuwa.logic.network.json;

/**
 * How often a baby watched one video channel, as reported to the server.
 */
public class VideoFavInfoTemp {

    public String bid;
    public String cid;
    public int cnt;
    public String ts;
}
