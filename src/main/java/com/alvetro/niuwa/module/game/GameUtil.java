/*
 * Maps a game's resource type string to the background colour resource used by the game screens.
 */
package com.alvetro.niuwa.module.game;

import com.alvetro.niuwa.R;

/**
 * What the game screens share.
 */
public final class GameUtil {

    private GameUtil() {
    }

    /**
     * The background colour of a game's download screen, by the game's resource type.
     */
    public static int getBgColorByType(String type) {
        // Matches are exact and case-sensitive, and "talk" and "pronounce" share one colour; null
        // or any other type, such as "Tap", gets the default colour.
        if ("tap".equals(type)) {
            return R.color.game_bg_tap;
        } else if ("drag".equals(type)) {
            return R.color.game_bg_drag;
        } else if ("hit".equals(type)) {
            return R.color.game_bg_hit;
        } else if ("talk".equals(type) || "pronounce".equals(type)) {
            return R.color.game_bg_speak;
        } else if ("alphabet".equals(type)) {
            return R.color.game_bg_alphabet;
        }
        return R.color.game_bg_default;
    }
}
