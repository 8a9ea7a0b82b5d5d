/*
 * Stand-in for the A/B testing SDK's AdhocDebugActivity, a screen of its experiment editor. The editor is not
 * part of this build: the screen closes at once.
 */
package com.fentenor.editor.testernew;

import android.app.Activity;
import android.os.Bundle;

public class AdhocDebugActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
