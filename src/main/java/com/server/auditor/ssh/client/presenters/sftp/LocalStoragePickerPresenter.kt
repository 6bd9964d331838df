package com.server.auditor.ssh.client.presenters.sftp

import androidx.documentfile.provider.DocumentFile
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerView
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.models.properties.LocalProperties
import moxy.MvpPresenter
import osmodel.OsModelTypeMapper
import java.io.File

/**
 * Offers the folders of the device a file list can show: the app's private files, or a folder
 * picked with the system's folder picker. The one chosen is handed on as a local host whose path
 * is the folder's (a file path, or the picked folder's document tree address).
 */
class LocalStoragePickerPresenter : MvpPresenter<LocalStoragePickerView>() {

    private val directories: List<Host> by lazy {
        val context = TermiusApplication.getAppContext()
        listOf(localHost(context.getString(R.string.sftp_app_files), File(context.filesDir, "private").absolutePath))
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.bindClickListeners()
        viewState.showDirectories(directories.map { it.alias })
    }

    fun onChooseFolderClicked() {
        viewState.openDirectoryPicker()
    }

    fun onDirectoryPicked(directory: DocumentFile) {
        viewState.setHost(localHost(directory.name ?: directory.uri.toString(), directory.uri.toString()))
    }

    fun onFirstDirectoryClicked() = pick(0)

    fun onSecondDirectoryClicked() = pick(1)

    fun onThirdDirectoryClicked() = pick(2)

    fun onBackClicked() {
        viewState.closePicker()
    }

    private fun pick(index: Int) {
        directories.getOrNull(index)?.let { viewState.setHost(it) }
    }

    private fun localHost(title: String, path: String) =
        Host(0, title, path, OsModelTypeMapper.OsModelType.none, null, null, null, LocalProperties(path), 0)
}
