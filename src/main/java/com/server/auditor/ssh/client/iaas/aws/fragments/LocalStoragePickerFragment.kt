/*
 * Lets the user pick a local storage folder with the system document-tree picker and shows up to
 * three directory entries supplied by a Moxy presenter. The presenter drives the view: it asks the
 * fragment to bind click listeners, open the picker, show directories or pass on a host, and the
 * fragment sends taps and picked folders back to it. UI work is wrapped in launchWhenStarted, so
 * it waits until the fragment is at least started and the binding from onCreateView exists.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.lifecycleScope
import app.binding.LocalStoragePickerBinding
import com.server.auditor.ssh.client.contracts.sftp.LocalStoragePickerView
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.presenters.sftp.LocalStoragePickerPresenter
import dalvorio.HostSelectionFragment
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class LocalStoragePickerFragment : MvpAppCompatFragment(), LocalStoragePickerView {
    private var binding: LocalStoragePickerBinding? = null
    /**
     * Throws IllegalStateException whenever binding is still null, which is the case before
     * onCreateView assigns it.
     */
    private val requireBinding get() = binding ?: throw IllegalStateException()

    /**
     * Assigned only by newInstance, so setHost fails on an instance created any other way.
     */
    private lateinit var listener: HostSelectionFragment.HostLongClickListener

    private val presenter by moxyPresenter {
        LocalStoragePickerPresenter()
    }

    /**
     * Rows are filled in order from the iterator, so entries after the third are ignored. For
     * example, a two-item list shows the first and second rows and leaves the third row as the
     * layout has it. An empty list changes nothing.
     */
    override fun showDirectories(directories: List<String>) {
        lifecycleScope.launchWhenStarted {
            // Up to three directories are shown, each with its own divider
            val iterator = directories.iterator()
            if (iterator.hasNext()) {
                requireBinding.firstDirectoryDivider.visibility = View.VISIBLE
                requireBinding.firstDirectory.text = iterator.next()
                requireBinding.firstDirectory.visibility = View.VISIBLE
            }
            if (iterator.hasNext()) {
                requireBinding.secondDirectoryDivider.visibility = View.VISIBLE
                requireBinding.secondDirectory.text = iterator.next()
                requireBinding.secondDirectory.visibility = View.VISIBLE
            }
            if (iterator.hasNext()) {
                requireBinding.thirdDirectoryDivider.visibility = View.VISIBLE
                requireBinding.thirdDirectory.text = iterator.next()
                requireBinding.thirdDirectory.visibility = View.VISIBLE
            }
        }
    }

    override fun onNoDirectories() {
        // do nothing
    }

    /**
     * Registered in a field initializer, so registration happens while the fragment is
     * constructed, before it is created, as the Activity Result API requires.
     */
    private val pickDirectoryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        val resultCode = result.resultCode
        val data = result.data
        // A cancelled picker or a result without an intent ends here, and the presenter is not
        // told.
        if (resultCode != Activity.RESULT_OK) {
            return@registerForActivityResult
        }
        if (data == null) {
            return@registerForActivityResult
        }
        data.data?.let {
            // Taking a persistable read and write grant keeps access to the chosen tree after the
            // app restarts.
            requireContext().contentResolver.takePersistableUriPermission(
                it,
                Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            )
            // fromTreeUri may return null, and then no folder reaches the presenter.
            DocumentFile.fromTreeUri(
                requireContext(),
                it
            )?.let { presenter.onDirectoryPicked(it) }
        }
    }

    override fun openDirectoryPicker() {
        lifecycleScope.launchWhenStarted {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
            pickDirectoryLauncher.launch(intent)
        }
    }

    override fun bindClickListeners() {
        lifecycleScope.launchWhenStarted {
            requireBinding.chooseFolderButton.setOnClickListener {
                presenter.onChooseFolderClicked()
            }
            requireBinding.firstDirectory.setOnClickListener {
                presenter.onFirstDirectoryClicked()
            }
            requireBinding.secondDirectory.setOnClickListener {
                presenter.onSecondDirectoryClicked()
            }
            requireBinding.thirdDirectory.setOnClickListener {
                presenter.onThirdDirectoryClicked()
            }
            requireBinding.backButton.setOnClickListener {
                presenter.onBackClicked()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = LocalStoragePickerBinding.inflate(inflater, container, false)
        return requireBinding.root
    }

    override fun setHost(host: Host) {
        // Forwards the host to the listener given to newInstance once the fragment is started.
        lifecycleScope.launchWhenStarted { listener.onHostLongClick(host) }
    }

    companion object {
        fun newInstance(listener: HostSelectionFragment.HostLongClickListener): LocalStoragePickerFragment {
            return LocalStoragePickerFragment().apply {
                this.listener = listener
            }
        }
    }
}
