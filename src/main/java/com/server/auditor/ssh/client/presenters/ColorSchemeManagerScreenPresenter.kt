package com.server.auditor.ssh.client.presenters

import android.content.SharedPreferences
import app.charset.TypefaceModel
import app.terminal.scheme.TerminalColorScheme
import app.terminal.scheme.TerminalSchemeRegistry
import com.server.auditor.ssh.client.contracts.DataEntryView
import moxy.MvpPresenter

/**
 * The colour scheme screen: lists the registry's schemes, previews the one picked in the terminal's font
 * and reports the pick on save. In the terminal settings it also sets the typeface and font size; in the
 * host and group editors the default button stands for "no scheme of its own", which is saved as null.
 */
class ColorSchemeManagerScreenPresenter(
    private val terminalSchemeRegistry: TerminalSchemeRegistry,
    private val preferences: SharedPreferences
) : MvpPresenter<DataEntryView>() {

    private val schemeNames: List<String> =
        terminalSchemeRegistry.schemes.map { (it as TerminalColorScheme).name }

    private var isSettingsMode = false
    private var isDialogShown = false
    private var selectedScheme: String? = null
    private var defaultColorScheme: String? = null
    private var isDefaultChosen = false
    private var fontSize = DEFAULT_FONT_SIZE
    private var typeface: TypefaceModel? = null

    /**
     * isGroupEditor is taken for the group editor's screen, which works as the host editor's does: both
     * pass in the default their config falls back to.
     */
    fun setScreenMode(isSettingsMode: Boolean, isGroupEditor: Boolean) {
        this.isSettingsMode = isSettingsMode
    }

    /**
     * The first call shows the screen with the stored typeface and font size; each call selects the
     * scheme, or the registry's default when no scheme has that name.
     */
    fun setCurrentColorScheme(colorScheme: String) {
        if (!isDialogShown) {
            isDialogShown = true
            fontSize = preferences.getString(FONT_SIZE_KEY, null)?.toIntOrNull() ?: DEFAULT_FONT_SIZE
            val typefacePath = preferences.getString(TYPEFACE_KEY, DEFAULT_TYPEFACE_PATH)
            viewState.showDialog(schemeNames, typefacePath, fontSize, isSettingsMode)
            if (isSettingsMode) {
                viewState.showEmptyState()
            }
        }
        isDefaultChosen = false
        selectScheme(terminalSchemeRegistry.findScheme(colorScheme))
    }

    fun setDefaultColorScheme(defaultColorScheme: String) {
        this.defaultColorScheme = defaultColorScheme
    }

    fun onColorSchemeSelected(position: Int) {
        val scheme = terminalSchemeRegistry.findScheme(schemeNames[position])
        // The spinner reports the default's position again after the default button selects it, so
        // only another scheme drops the default choice.
        isDefaultChosen = isDefaultChosen && scheme.name == selectedScheme
        selectedScheme = scheme.name
        viewState.moveItem(scheme.background, scheme.foreground)
    }

    /**
     * Selects the default scheme; saving then reports no scheme, so the config goes on following its
     * default.
     */
    fun onDefaultSchemeClicked() {
        val defaultName = defaultColorScheme ?: return
        selectScheme(terminalSchemeRegistry.findScheme(defaultName))
        isDefaultChosen = true
    }

    fun onTypefaceSelected(position: Int, typefaceTitles: Array<String>, typefacePaths: Array<String>) {
        val selectedTypeface = TypefaceModel(typefaceTitles[position], typefacePaths[position])
        typeface = selectedTypeface
        viewState.onTypefaceSelected(selectedTypeface)
    }

    fun onFontSizeChanged(fontSize: Int) {
        this.fontSize = fontSize
        viewState.removeItem(fontSize)
    }

    fun onSaveClicked() {
        if (isSettingsMode) {
            viewState.onFontDialogResult(fontSize, selectedScheme, typeface)
        } else {
            viewState.onFontDialogResult(null, if (isDefaultChosen) null else selectedScheme, null)
        }
    }

    private fun selectScheme(scheme: TerminalColorScheme) {
        selectedScheme = scheme.name
        val position = schemeNames.indexOf(scheme.name)
        if (position != -1) {
            viewState.selectPosition(position)
        }
        viewState.moveItem(scheme.background, scheme.foreground)
    }

    companion object {
        private const val FONT_SIZE_KEY = "fontSize"
        private const val TYPEFACE_KEY = "fontTerminal"
        private const val DEFAULT_FONT_SIZE = 8
        private const val DEFAULT_TYPEFACE_PATH = "fonts/SourceCodePro-Medium.ttf"
    }
}
