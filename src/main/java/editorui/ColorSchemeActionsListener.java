package editorui;

/**
 * Told when the colour scheme row of an SSH or Telnet section is tapped.
 */
public interface ColorSchemeActionsListener {

    void onColorSchemeClicked();
}
