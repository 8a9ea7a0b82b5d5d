/*
 * A checked exception that carries only its message string.
 */
package com.alvetro.niuwa.logic.download.error;

/**
 * The file to download is already there.
 */
public class FileAlreadyExistException extends Exception {

    public FileAlreadyExistException(String message) {
        super(message);
    }
}
