/*
 * Static predicates over an Android KeyEvent; each one dereferences the event, so a null argument
 * throws NullPointerException.
 */
package com.google.android.exoplayer.util;

import android.view.KeyEvent;

public class KeyEventUtils {
    /**
     * Treats the Enter key and the D-pad center key as the same case, so either one passes this
     * check.
     */
    public static boolean isKeyCodeEnter(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER;
    }

    public static boolean isKeyCodeMenu(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_MENU ;
    }

    public static boolean isKeyCodeBack(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /**
     * Matches either horizontal D-pad key, whereas isKeyCodeLeft and isKeyCodeRight each match
     * only one.
     */
    public static boolean isKeyCodeLeftOrRight(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isKeyCodeLeft(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT;
    }

    public static boolean isKeyCodeRight(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT;
    }

    public static boolean isKeyCodeUpOrDown(KeyEvent keyEvent){
        return keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP || keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN;
    }

    /**
     * Action checks ignore the key code, so callers combine them with a key check; for
     * ACTION_MULTIPLE both isActionDown and isActionUp return false.
     */
    public static boolean isActionDown(KeyEvent keyEvent){
        return keyEvent.getAction() == KeyEvent.ACTION_DOWN;
    }

    public static boolean isActionUp(KeyEvent keyEvent){
        return keyEvent.getAction() == KeyEvent.ACTION_UP;
    }
}
