package app.terminal.scheme

/**
 * A terminal colour scheme with its colours as colour ints.
 */
data class TerminalColorScheme(
    val name: String,
    val background: Int,
    val cursor: Int,
    val selection: Int,
    val black: Int,
    val brightBlack: Int,
    val red: Int,
    val brightRed: Int,
    val green: Int,
    val brightGreen: Int,
    val yellow: Int,
    val brightYellow: Int,
    val blue: Int,
    val brightBlue: Int,
    val magenta: Int,
    val brightMagenta: Int,
    val cyan: Int,
    val brightCyan: Int,
    val white: Int,
    val brightWhite: Int,
    val foreground: Int,
    val brightForeground: Int
)
