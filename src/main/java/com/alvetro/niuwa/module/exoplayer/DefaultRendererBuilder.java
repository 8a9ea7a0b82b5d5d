/*
 * An empty public class with no fields, constructors or methods.
 */
package com.alvetro.niuwa.module.exoplayer;

public class DefaultRendererBuilder 
{
}
