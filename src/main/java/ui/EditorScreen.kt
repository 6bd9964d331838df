package ui

/**
 * An editor screen shown in the content frame.
 */
interface EditorScreen {
    fun hideKeyboard()

    fun closeEditor()
}
