/*
 * Event that holds either a treasure or a theme string, never both: each constructor fills one and
 * leaves the other null, and both constructors set eventType.
 */
package com.alvetro.niuwa.logic.bus.event;

import com.alvetro.niuwa.logic.network.json.GlobeTemplate;

/**
 * 宝箱事件,携带宝箱或主题
 */

public class TreasureEvent extends BaseEvent {

    private GlobeTemplate.Treasure treasure;

    private String theme;

    public TreasureEvent(GlobeTemplate.Treasure treasure, int type) {
        this.treasure = treasure;
        this.eventType = type;
    }

    public TreasureEvent(String theme, int type) {
        this.eventType = type;
        this.theme = theme;
    }

    public GlobeTemplate.Treasure getTreasure() {
        return treasure;
    }

    public String getTheme() {
        return theme;
    }
}
