// Stands in for the terminal library's emulator settings: the scrollback length and whether the bell sounds.
package emulation;

public class EmulatorSettings {

    private final int scrollbackSize;
    private final boolean bellEnabled;

    public EmulatorSettings(int scrollbackSize, boolean bellEnabled) {
        this.scrollbackSize = scrollbackSize;
        this.bellEnabled = bellEnabled;
    }

    public int getScrollbackSize() {
        return scrollbackSize;
    }

    public boolean isBellEnabled() {
        return bellEnabled;
    }
}
