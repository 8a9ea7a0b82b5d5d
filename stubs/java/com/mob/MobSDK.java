/*
 * Stand-in for Mob's MobSDK: initialisation of the share SDK, which has nothing to set up here.
 */
package com.mob;

import android.content.Context;

public class MobSDK {

    /**
     * Does nothing here, and the keys are ignored.
     */
    public static void init(Context ctx, String appKey, String appSecret) {
    }
}
