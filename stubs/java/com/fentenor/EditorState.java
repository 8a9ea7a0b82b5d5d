/*
 * Stand-in for the A/B testing SDK's editor state: whether the visual experiment editor is on.
 */
package com.fentenor;

public class EditorState {

    private static final EditorState INSTANCE = new EditorState();
    private boolean editing;

    public static EditorState a() {
        return INSTANCE;
    }

    public boolean c() {
        return editing;
    }

    public void a(boolean editing) {
        this.editing = editing;
    }
}
