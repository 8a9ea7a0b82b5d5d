/*
 * Singleton created eagerly in a static field and reached only through Companion.getInstance. init
 * forwards one launch to the review manager and nothing more, so each call counts another launch.
 */
package com.alvetro.niuwa.logic.startup;

import com.alvetro.niuwa.AppContext;
import com.alvetro.niuwa.logic.review.ReviewDialogManager;

/**
 * Work done once per app start in the main process: counts the launch for the rating prompt.
 */
public class StartupInitializer {

    private static final StartupInitializer INSTANCE = new StartupInitializer();

    private StartupInitializer() {
    }

    public void init() {
        ReviewDialogManager.getInstance(AppContext.getContext()).recordLaunch();
    }

    public static final class Companion {

        private Companion() {
        }

        public static StartupInitializer getInstance() {
            return INSTANCE;
        }
    }
}
