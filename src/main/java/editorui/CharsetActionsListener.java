package editorui;

/**
 * Told when the charset row of an SSH or Telnet section is tapped.
 */
public interface CharsetActionsListener {

    void onCharsetClicked();
}
