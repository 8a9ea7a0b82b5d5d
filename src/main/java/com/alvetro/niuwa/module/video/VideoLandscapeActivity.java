/*
 * Adds nothing to VideoActivity; it is only a separate activity type.
 */
package com.alvetro.niuwa.module.video;

public class VideoLandscapeActivity extends VideoActivity {

}
