/*
 * Defers an operation's work until authentication is available, after first letting the subclass
 * try to finish from local data, then passes the current token to beginAuthenticated.
 */
package com.alvetro.niuwa.module.story.data.live;

public abstract class AuthenticatedLiveDataOperation<T> extends LiveDataOperation<T> {
    @Override
    protected final void begin() {
        if (!tryFinishWithoutAuthentication()) {
            getApplication().getAuthenticationManager().runWhenAuthenticated(new Runnable() {
                @Override
                public void run() {
                    beginAuthenticated(getApplication().getAuthenticationManager().getAuthToken());
                }
            });
        }
    }

    /**
     * The default never finishes early; an override that calls onResult and returns true skips
     * waiting for authentication entirely.
     */
    protected boolean tryFinishWithoutAuthentication() {
        return false;
    }

    protected abstract void beginAuthenticated(String authToken);
}
