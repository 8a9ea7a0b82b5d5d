/*
 * Holds a sign-in response: a code and an untyped data payload.
 */
package com.alvetro.niuwa.logic.network.json;

public class SignInTemplate {
    public int code;
    public Object data;
    public SignInTemplate(){}
}
