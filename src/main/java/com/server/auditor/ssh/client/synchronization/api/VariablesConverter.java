package com.server.auditor.ssh.client.synchronization.api;

import com.server.auditor.ssh.client.app.TermiusApplication;

import app.terminal.scheme.TerminalSchemeRegistry;

/**
 * Converts the settings values kept with the account. A colour scheme travels by the name of the scheme; a
 * name that names no scheme on this device stands for the default scheme.
 */
public final class VariablesConverter {

    private VariablesConverter() {
    }

    public static String deconvertToAPIColorScheme(String clientColorScheme) {
        return schemeName(clientColorScheme);
    }

    public static String convertToClientColorScheme(String apiColorScheme) {
        return schemeName(apiColorScheme);
    }

    private static String schemeName(String name) {
        return TerminalSchemeRegistry.getInstance(TermiusApplication.getAppContext()).findScheme(name).getName();
    }
}
