package listeners;

/**
 * Told which charset was picked from the charset list; null when the list was left with nothing picked.
 */
public interface SelectionItem {

    void onCharsetChosen(String charset);
}
