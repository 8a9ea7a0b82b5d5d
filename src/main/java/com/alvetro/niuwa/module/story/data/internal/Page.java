package com.alvetro.niuwa.module.story.data.internal;

/**
 * The Page class is a simple placeholder base class for pages.
 */
public abstract class Page {

}
