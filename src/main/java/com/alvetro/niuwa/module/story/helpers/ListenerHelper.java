package com.alvetro.niuwa.module.story.helpers;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Applies for all of our listener patterns. The practice here is to keep a Set of listeners.
 * As a Set, it prevents the same Listener being added twice. As a Set backed by a WeakHashMap,
 * it prevents memory leaks.
 */
public class ListenerHelper {
    /**
     * listenerClazz only fixes T. Listeners are held weakly, so an anonymous listener with no
     * other reference may vanish. Iteration needs a synchronized block on the set.
     */
    public static <T> Set<T> newListenerSet(Class<T> listenerClazz) {
        return Collections.synchronizedSet(Collections.newSetFromMap(
                new WeakHashMap<T, Boolean>()));
    }
}
