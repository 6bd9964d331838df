// Stands in for the terminal library's session parameters: the screen (rows, columns, pixels), colour scheme,
// emulation and scrollback, the emulator settings, SSH keep-alive, and whether the session learns the remote
// system and parses typed commands.
package params;

import emulation.EmulatorSettings;

public class SessionParameters {

    private final int rows;
    private final int columns;
    private final int widthPixels;
    private final int heightPixels;
    private final String colorSchemeName;
    private final String emulationType;
    private final int scrollbackSize;
    private final EmulatorSettings emulatorSettings;
    private final int keepAliveInterval;
    private final boolean keepAliveWantReply;
    private final boolean canGetOsType;
    private final boolean canParseHistory;

    public SessionParameters(int rows, int columns, int widthPixels, int heightPixels, String colorSchemeName,
                             String emulationType, int scrollbackSize, EmulatorSettings emulatorSettings,
                             int keepAliveInterval, boolean keepAliveWantReply, boolean canGetOsType,
                             boolean canParseHistory) {
        this.rows = rows;
        this.columns = columns;
        this.widthPixels = widthPixels;
        this.heightPixels = heightPixels;
        this.colorSchemeName = colorSchemeName;
        this.emulationType = emulationType;
        this.scrollbackSize = scrollbackSize;
        this.emulatorSettings = emulatorSettings;
        this.keepAliveInterval = keepAliveInterval;
        this.keepAliveWantReply = keepAliveWantReply;
        this.canGetOsType = canGetOsType;
        this.canParseHistory = canParseHistory;
    }

    public int getRows() {
        return rows;
    }

    public int getColumns() {
        return columns;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public String getColorSchemeName() {
        return colorSchemeName;
    }

    public String getEmulationType() {
        return emulationType;
    }

    public int getScrollbackSize() {
        return scrollbackSize;
    }

    public EmulatorSettings getEmulatorSettings() {
        return emulatorSettings;
    }

    public int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public boolean getKeepAliveWantReply() {
        return keepAliveWantReply;
    }

    public boolean getCanGetOsType() {
        return canGetOsType;
    }

    public boolean getCanParseHistory() {
        return canParseHistory;
    }
}
