package com.alvetro.niuwa.module.story.data.cache;

import java.io.IOException;

/**
 * Exceptions thrown by {@link AssetStore} implementations.
 */
public class AssetStoreException extends Exception {
    /**
     * Construct an AssetStoreException.
     *
     * @param cause the inner exception or reason for this exception's existence.
     */
    public AssetStoreException(IOException cause) {
        // cause is null when the platform gives no cache or files directory.
        super(cause);
    }
}
