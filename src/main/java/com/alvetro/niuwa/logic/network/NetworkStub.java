/*
 * Declares an empty public class with no members or behaviour.
 */
package com.alvetro.niuwa.logic.network;

public class NetworkStub {
}
