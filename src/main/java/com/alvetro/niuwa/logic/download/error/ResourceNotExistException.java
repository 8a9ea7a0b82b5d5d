/*
 * A checked exception with a message only, so callers must handle or declare it.
 */
package com.alvetro.niuwa.logic.download.error;

/**
 * The file to download does not exist on the server.
 */
public class ResourceNotExistException extends Exception {

    public ResourceNotExistException(String message) {
        super(message);
    }
}
