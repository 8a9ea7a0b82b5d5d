/*
 * Reuses the landscape game screen, back handling and exit dialog included, and changes only where
 * the game comes from: the Guavatar package request, which takes no "rid" extra.
 */
package com.alvetro.niuwa.module.game;

import com.alvetro.niuwa.logic.network.ApiClient;
import com.alvetro.niuwa.logic.network.json.GameTemplete;

import rx.Observable;

/**
 * The Guavatar game: shown like the other games, from the Guavatar package the server names.
 * GUAVATAR_AMPLITUDE_STATUS carries the Guavatar's state when the home page opens it.
 */
public class GuavatarActivity extends GameLandscapeActivity {

    public static final String GUAVATAR_AMPLITUDE_STATUS = "GUAVATAR_AMPLITUDE_STATUS";

    @Override
    protected Observable<GameTemplete> requestGame() {
        return ApiClient.getInstance().apiService().fetchGuavatarPackage();
    }
}
