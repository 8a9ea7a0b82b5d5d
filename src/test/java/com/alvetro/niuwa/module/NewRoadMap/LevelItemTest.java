/*
 * Checks how server level codes split into a course line and the level shown, and which codes use
 * which road map. A code such as L2MC gives type "MC" and "Level 2", while a baby code such as
 * B1MC keeps "B1" as its level. Text that is not a code, and null, give null.
 */
package com.alvetro.niuwa.module.NewRoadMap;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LevelItemTest {

    @Test
    public void levelNamesGiveTheLineAndTheLevelShown() {
        LevelItem.LevelInfo mc = LevelItem.getLevelInfo("L2MC");
        assertEquals("MC", mc.type);
        assertEquals("Level 2", mc.lv);
        LevelItem.LevelInfo baby = LevelItem.getLevelInfo("B1MC");
        assertEquals("MC", baby.type);
        assertEquals("B1", baby.lv);
        assertEquals("Level 3", LevelItem.getLevelInfo("L3PH").lv);
        assertNull(LevelItem.getLevelInfo("Level 1"));
        assertNull(LevelItem.getLevelInfo(null));
    }

    @Test
    public void babyLinesHaveTheirOwnRoadmapScreens() {
        // The L codes of both MC and PH use the new road map. The baby B codes do not, because
        // they have screens of their own.
        assertTrue(LevelItem.isNewRoadMap("L1MC"));
        assertTrue(LevelItem.isNewRoadMap("L4PH"));
        assertFalse(LevelItem.isNewRoadMap("B1MC"));
        assertFalse(LevelItem.isNewRoadMap("B2MC"));
        // B2MC still counts as MC but not as the over-two MC line. A null code is never MC.
        assertTrue(LevelItem.isMc("B2MC"));
        assertFalse(LevelItem.isAgeOverTwoMC("B2MC"));
        assertFalse(LevelItem.isMc(null));
    }
}
