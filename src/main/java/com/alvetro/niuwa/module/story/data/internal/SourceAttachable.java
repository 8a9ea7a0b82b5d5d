/*
 * Lets a caller record and read back a source string on an object; Story keeps it in a transient
 * field, so it is not written to JSON.
 */
package com.alvetro.niuwa.module.story.data.internal;

public interface SourceAttachable {
    String getSource();
    void setSource(String source);
}
