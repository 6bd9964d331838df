package snippets;

/**
 * Told which snippet was tapped in the snippets list, by its local id.
 */
public interface SnippetClickListener {

    void onSnippetClicked(long localId);
}
