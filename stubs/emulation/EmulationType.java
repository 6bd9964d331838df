// Stands in for the terminal library's emulation types: the terminal name a session announces to the server.
package emulation;

import java.util.Locale;

public enum EmulationType {
    XTERM_256COLOR("xterm-256color"),
    XTERM("xterm"),
    VT100("vt100"),
    VT220("vt220"),
    LINUX("linux"),
    ANSI("ansi");

    private final String termName;

    EmulationType(String termName) {
        this.termName = termName;
    }

    public String getTermName() {
        return termName;
    }

    /**
     * The type with this terminal name, ignoring case; xterm-256color for an unknown or null name.
     */
    public static EmulationType fromString(String name) {
        if (name != null) {
            String lower = name.toLowerCase(Locale.ROOT);
            for (EmulationType type : values()) {
                if (type.termName.equals(lower)) {
                    return type;
                }
            }
        }
        return XTERM_256COLOR;
    }
}
