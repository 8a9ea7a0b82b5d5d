/*
 * Plain holder for one channel selection: its id, the clicked position, its level and whether it
 * can expand.
 */
package com.alvetro.niuwa.module.interfaces;

public class ChannelSelectInfo {
    public String chnId;
    public int clickIndex;
    public int chnLevel;
    public boolean chnCanExpand;

    public ChannelSelectInfo(String id, int clickPosition, int level, boolean canExpand) {
        chnId = id;
        clickIndex = clickPosition;
        chnLevel = level;
        chnCanExpand = canExpand;
    }
}
