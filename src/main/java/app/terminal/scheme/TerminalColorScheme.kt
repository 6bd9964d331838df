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
) {

    private val palette: List<Int>
        get() = listOf(
            black, red, green, yellow, blue, magenta, cyan, white,
            brightBlack, brightRed, brightGreen, brightYellow, brightBlue, brightMagenta, brightCyan, brightWhite
        )

    /**
     * The text colour of a palette index (0 to 15); any other index, such as -1, is the default
     * foreground. Bright lifts the eight normal colours to their bright forms.
     */
    fun getForegroundColor(index: Int, bright: Boolean): Int = when {
        index in 0..7 && bright -> palette[index + 8]
        index in palette.indices -> palette[index]
        bright -> brightForeground
        else -> foreground
    }

    /**
     * The background colour of a palette index (0 to 15); any other index is the default background.
     */
    fun getBackgroundColor(index: Int): Int = palette.getOrElse(index) { background }
}
