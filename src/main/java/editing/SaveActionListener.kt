package editing

/**
 * Receives the editor's save action.
 */
interface SaveActionListener {
    fun onSaveClicked()
}
