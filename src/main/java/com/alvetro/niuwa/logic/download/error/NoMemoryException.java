/*
 * A checked exception that holds only the message it was given.
 */
package com.alvetro.niuwa.logic.download.error;

/**
 * The storage has no room for the download.
 */
public class NoMemoryException extends Exception {

    public NoMemoryException(String message) {
        super(message);
    }
}
