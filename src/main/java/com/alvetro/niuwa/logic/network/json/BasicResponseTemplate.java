/*
 * Abstract generic reply shape with a code, a msg and a data payload of type T.
 */
package com.alvetro.niuwa.logic.network.json;

public abstract class BasicResponseTemplate<T> {
    public int code;

    public String msg;

    public T data;


}
