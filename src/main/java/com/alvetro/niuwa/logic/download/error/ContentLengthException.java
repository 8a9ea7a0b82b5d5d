/*
 * A checked exception that carries only a message, so callers must catch or declare it.
 */
package com.alvetro.niuwa.logic.download.error;

/**
 * The server did not give the length of the file to download.
 */
public class ContentLengthException extends Exception {

    public ContentLengthException(String message) {
        super(message);
    }
}
