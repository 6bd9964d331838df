// Stands in for the terminal library's terminal session base: a session with a screen (the emulator) that text
// is typed into.
package com.valmenex.terminal.sessions.common.base;

import emulation.TerminalEmulator;

public abstract class BaseTerminalSession extends BaseSession {

    protected BaseTerminalSession(int id) {
        super(id);
    }

    public abstract TerminalEmulator getEmulator();

    /**
     * Types the text at the terminal, as if the user had.
     */
    public abstract void putText(String text);
}
