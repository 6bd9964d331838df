package snippets;

/**
 * Told what the snippets list asks for: the snippet that was tapped, by its local id, and, where
 * the list offers them, a new snippet (in the open package, or none) and a run of a snippet on
 * targets to pick.
 */
public interface SnippetClickListener {

    void onSnippetClicked(long localId);

    default void onNewSnippetClicked(Long packageId) {
    }

    default void onRunSnippetClicked(long localId) {
    }
}
