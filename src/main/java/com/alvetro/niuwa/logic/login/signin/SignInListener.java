/*
 * Callback for the outcome of a sign-in attempt, invoked on the main thread by SignInManager.
 */
package com.alvetro.niuwa.logic.login.signin;

public interface SignInListener {
    void onSignInSuccess();

    void onSignInFailed(String msg);
}
