/*
 * Two mutable static flags, published on and unpublished off by default, shared by every caller.
 */
package com.alvetro.niuwa.module.story.helpers;

public class PublishingHelper {
    public static boolean sShowPublished = true;
    public static boolean sShowUnpublished = false;
}
