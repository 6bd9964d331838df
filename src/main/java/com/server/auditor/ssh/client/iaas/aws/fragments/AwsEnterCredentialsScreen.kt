/*
 * Fragment that shows an AWS credentials form (access key, secret token, region, specific bucket)
 * and acts as the view for AwsCredentialsPresenter. The presenter drives the screen through the
 * view methods: it fills fields, shows errors and loading, and picks where to go next. Each of
 * these methods runs its UI work inside repeatOnStarted or repeatOnCreated. Clicks on the toolbar,
 * the region button, the connect button and the save checkbox are forwarded back to the presenter.
 * The flow ends either by navigating to the bucket list or by returning a chosen bucket as the
 * activity result.
 */
package com.server.auditor.ssh.client.iaas.aws.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.navigation.fragment.findNavController
import app.binding.ErrorMessage
import app.util.SnackbarHelper
import aws.AwsCredentials
import aws.RegionListener
import aws.RegionPickerDialog
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.BucketSettingsView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import com.server.auditor.ssh.client.presenters.sftp.AwsCredentialsPresenter
import lifecycle.repeatOnCreated
import lifecycle.repeatOnStarted
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

class AwsEnterCredentialsScreen : MvpAppCompatFragment(), BucketSettingsView {

    private val presenter by moxyPresenter {
        AwsCredentialsPresenter()
    }
    /**
     * Holds a value only between onCreateView and onDestroyView; requireBinding throws
     * IllegalStateException outside that window.
     */
    private var binding: ErrorMessage? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // attachToRoot is false because the fragment framework adds the returned root to the
        // container itself.
        binding = ErrorMessage.inflate(inflater, container, false)
        return requireBinding().root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here stops the fragment from keeping the destroyed view hierarchy
        // alive.
        binding = null
    }

    /**
     * A region picked in RegionPickerDialog goes through setRegionValue, the same path the
     * presenter uses, so the placeholder rules apply to it too.
     */
    private val regionListener = object : RegionListener {
        override fun onRegionSelected(regionName: String) {
            setRegionValue(regionName)
        }
    }

    override fun setLoadingLayoutVisible(isVisible: Boolean) {
        repeatOnCreated {
            requireBinding().loadingLayout.isVisible = isVisible
        }
    }

    /**
     * Returns the bucket to whoever started the activity, with result code 1002 and the wrapper
     * under the "selected_aws_host" extra, then finishes the activity rather than navigating.
     */
    override fun connectToBucket(hostBucketWrapper: HostBucketWrapper) {
        repeatOnStarted {
            requireActivity().run {
                setResult(1002, Intent().apply {
                    putExtra("selected_aws_host", hostBucketWrapper)
                })
                finish()
            }
        }
    }

    override fun showOfflineError() {
        repeatOnStarted(this) {
            showSnackbar(getString(R.string.aws_network_error))
        }
    }

    override fun showRegionPickerDialog() {
        repeatOnStarted(this) {
            RegionPickerDialog(requireContext(), regionListener).show()
        }
    }

    override fun setSecretToken(secretTokenValue: String) {
        repeatOnStarted {
            // Calls setText only when the text differs, so pushing the value the field already
            // holds leaves it unchanged.
            if (requireBinding().secretTokenInput.text.toString() != secretTokenValue) {
                requireBinding().secretTokenInput.setText(secretTokenValue)
            }
        }
    }

    override fun showRegionFieldError(errorMessage: String) {
        repeatOnStarted(this) {
            // A blank message shows no snackbar, unlike the access key and secret token errors,
            // which are set on their layouts as given.
            if (!errorMessage.isBlank()) {
                showSnackbar(errorMessage)
            }
        }
    }

    override fun showSecretTokenFieldError(errorMessage: String) {
        repeatOnStarted {
            requireBinding().secretTokenLayout.error = errorMessage
        }
    }

    override fun setSpecificBucketValue(specificBucket: String) {
        repeatOnStarted {
            if (requireBinding().specificBucketInput.text.toString() != specificBucket) {
                requireBinding().specificBucketInput.setText(specificBucket)
            }
        }
    }

    override fun navigateToBucketsList(buckets: List<HostBucketWrapper>) {
        repeatOnStarted(this) {
            // The navigation action takes an array argument, so the list is copied into an array
            // here.
            val actionToBucketList =
                AwsEnterCredentialsScreenDirections.actionAwsEnterCredentialsToPelnoDexList(
                    buckets.toTypedArray()
                )

            findNavController().navigate(actionToBucketList)
        }
    }

    override fun showAccessKeyFieldError(errorMessage: String) {
        repeatOnStarted {
            requireBinding().accessKeyLayout.error = errorMessage
        }
    }

    override fun initView() {
        repeatOnStarted {
            setupToolbar()
            setupForm()
        }
    }

    override fun navigateUp() {
        repeatOnStarted {
            // With no previous back stack entry this screen is the first destination, so going up
            // closes the whole activity.
            if (findNavController().previousBackStackEntry != null) {
                findNavController().popBackStack()
            } else {
                requireActivity().finish()
            }
        }
    }

    override fun openClearPopupMenu() {
        repeatOnStarted(this) {
            val popupMenu = PopupMenu(requireContext(), requireBinding().toolbar.menuButton)
            popupMenu.menuInflater.inflate(R.menu.aws_import_menu, popupMenu.menu)
            // The popup is anchored to the toolbar menu button; only the forget_aws_credentials
            // item triggers a presenter call, and the listener returns false for every item.
            popupMenu.setOnMenuItemClickListener { item ->
                if (item.itemId == R.id.forget_aws_credentials) {
                    presenter.loadSavedCredentials()
                }
                false
            }
            popupMenu.show()
        }
    }

    override fun setAccessKeyValue(accessKeyValue: String) {
        repeatOnStarted {
            if (requireBinding().accessKeyInput.text.toString() != accessKeyValue) {
                requireBinding().accessKeyInput.setText(accessKeyValue)
            }
        }
    }

    override fun setRegionValue(region: String) {
        repeatOnStarted {
            // Example: region "" while the field already shows the placeholder matches neither
            // branch, so nothing is written. A non-blank region equal to the current text is
            // skipped too.
            val defaultRegion = getString(R.string.choose_region)
            val currentRegion = requireBinding().regionText.text.toString()

            // A blank region shows the placeholder text instead
            if (region.isBlank() && defaultRegion != currentRegion) {
                requireBinding().regionText.setText(defaultRegion)
            } else if (!region.isBlank() && currentRegion != region) {
                requireBinding().regionText.setText(region)
            }
        }
    }

    override fun setClearMenuVisible(isVisible: Boolean) {
        repeatOnCreated {
            // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not
            // shift when it is toggled.
            requireBinding().toolbar.menuButton.visibility =
                if (isVisible) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun showSnackbar(message: String) {
        // view is null once the view is destroyed, and in that case no snackbar is shown.
        view?.let {
            SnackbarHelper.make(requireActivity(), it, message, 0).show()
        }
    }

    /**
     * Reads the fields at call time. Because the region comes from the displayed text, the
     * placeholder string is passed as the region when none was chosen.
     */
    private fun buildCredentials() = AwsCredentials(
        requireBinding().accessKeyInput.text.toString(),
        requireBinding().secretTokenInput.text.toString(),
        requireBinding().regionText.text.toString(),
        requireBinding().specificBucketInput.text.toString()
    )

    private fun requireBinding(): ErrorMessage {
        return binding ?: throw IllegalStateException()
    }

    private fun setupToolbar() {
        requireBinding().toolbar.title.text = getString(R.string.aws_credentials_title)
        // The menu button's icon is set in code when the toolbar is set up, not from a layout
        // attribute.
        requireBinding().toolbar.menuButton.setImageDrawable(
            ContextCompat.getDrawable(requireContext(), 2131231403)
        )
        requireBinding().toolbar.backButton.setOnClickListener {
            presenter.showEmptyState()
        }
        requireBinding().toolbar.menuButton.setOnClickListener {
            presenter.showUnknownError()
        }
    }

    private fun setupForm() {
        // The save checkbox state is read when the button is clicked, not stored when the box
        // changes.
        requireBinding().footer.connectButton.setOnClickListener {
            presenter.saveCredentials(
                buildCredentials(),
                requireBinding().footer.saveCheckBox.isChecked
            )
        }
        // Both listener arguments are ignored, so checking and unchecking trigger the same
        // presenter call.
        requireBinding().footer.saveCheckBox.setOnCheckedChangeListener { _, _ ->
            presenter.releaseResources()
        }
        requireBinding().regionButton.setOnClickListener {
            presenter.showBucketSelection()
        }
    }
}
