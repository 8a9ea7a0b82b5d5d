/*
 * A checked exception with a message and no cause attached.
 */
package com.alvetro.niuwa.logic.download.error;

/**
 * A download failed.
 */
public class DownloadException extends Exception {

    public DownloadException(String message) {
        super(message);
    }
}
