package l6;

/**
 * The action a hardware button or a shake sends to the terminal, named as stored in the settings
 * ("Disabled", "Tab", "Esc", "Ctrl", "Alt", "Up", "Down", "Enter").
 */
public class ButtonAction {

    private final String action;

    public ButtonAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
