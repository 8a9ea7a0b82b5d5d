/*
 * Unlike its sibling exceptions it is unchecked, so it can propagate without being declared.
 */
package com.alvetro.niuwa.logic.download.error;

/**
 * A download was too slow, so another address is tried.
 */
public class DownloadSpeedException extends RuntimeException {

    public DownloadSpeedException(String message) {
        super(message);
    }
}
