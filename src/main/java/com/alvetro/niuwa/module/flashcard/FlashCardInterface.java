/*
 * Declares one callback, clickFlashCardItemToPlay, taking no arguments and returning nothing.
 */
package com.alvetro.niuwa.module.flashcard;

public interface FlashCardInterface {

    void clickFlashCardItemToPlay();
}
