/*
 * Wraps the list of report entries under the single field fav.
 */
package com.alvetro.niuwa.logic.network.json;

import java.util.List;

/**
 * The body of the video channel report: one entry per baby and channel.
 */
public class VideoFavReportTemp {

    public List<VideoFavInfoTemp> fav;
}
