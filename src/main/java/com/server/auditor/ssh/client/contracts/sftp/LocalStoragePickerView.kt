package com.server.auditor.ssh.client.contracts.sftp

import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.models.Host
import moxy.MvpView

/**
 * The local storage picker: the folders it offers, the system's folder picker, and the folder
 * chosen, handed on as a local host.
 */
interface LocalStoragePickerView : MvpView {

    /**
     * Up to three folders by name.
     */
    fun showDirectories(directories: List<String>)

    fun onNoDirectories()

    fun openDirectoryPicker()

    fun bindClickListeners()

    fun setHost(host: Host)

    /**
     * Leaves the picker as the system's Back does, on the screen that shows it.
     */
    fun closePicker() {
        (this as? Fragment)?.activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
