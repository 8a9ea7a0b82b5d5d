/*
 * Empty subclass that inherits every behavior of InternalWebActivity without change.
 */
package com.alvetro.niuwa.module.webview;

public class InterwebLandscapeActivity extends InternalWebActivity {
}
