/*
 * Event with a unitType code and, through the three-argument constructor, unit data and a subtask
 * id; the one-argument form leaves both null.
 */
package com.alvetro.niuwa.logic.bus.event;

import com.alvetro.niuwa.logic.network.json.UnitDataTemplate;

public class UnitEvent extends BaseEvent {

    /**
     * Separate from eventType, which stays 0 because neither constructor sets it.
     */
    public int unitType;
    private String subTaskId;
    private UnitDataTemplate unitData;

    public UnitEvent(int unitType) {
        this.unitType = unitType;
    }

    public UnitEvent(int unitType, UnitDataTemplate unitData, String subTaskId) {
        this.unitType = unitType;
        this.unitData = unitData;
        this.subTaskId = subTaskId;
    }

    public String getSubTaskId() {
        return subTaskId;
    }

    public UnitDataTemplate getUnitData() {
        return unitData;
    }

}
