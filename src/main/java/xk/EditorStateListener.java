package xk;

import editorstate.EditorState;

/**
 * An editor that follows the state of the vault and plan it edits for.
 */
public interface EditorStateListener {
    void setState(EditorState state);
}
