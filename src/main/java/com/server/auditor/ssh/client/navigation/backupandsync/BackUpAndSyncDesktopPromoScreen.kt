/*
 * Fragment view for the desktop-promo presenter, built from a plain layout whose views are looked
 * up by id on each call. The continue button calls completeSync and the e-mail button calls
 * startSync. The presenter then drives each button's progress state, the spinner, the message line
 * and the keyboard. showContent moves on to the progress screen and navigateBack pops this one.
 */
package com.server.auditor.ssh.client.navigation.backupandsync

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.ButtonStateView
import com.server.auditor.ssh.client.presenters.backupandsync.BackUpAndSyncDesktopPromoScreenPresenter
import com.server.auditor.ssh.client.widget.ProgressButton
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * The desktop app: a link to it can be mailed to the account; continue starts the back up.
 */
class BackUpAndSyncDesktopPromoScreen : MvpAppCompatFragment(), ButtonStateView {

    private val presenter by moxyPresenter { BackUpAndSyncDesktopPromoScreenPresenter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.back_up_and_sync_desktop_promo, container, false)

    /**
     * requireView throws when there is no view, so initView and each callback below expect the
     * view to exist.
     */
    override fun initView() {
        val view = requireView()
        view.requireViewById<View>(R.id.backup_desktop_continue).setOnClickListener { presenter.completeSync() }
        view.requireViewById<View>(R.id.backup_desktop_email).setOnClickListener { presenter.startSync() }
    }

    override fun navigateBack() {
        findNavController().popBackStack()
    }

    override fun setPrimaryButtonState(buttonState: ProgressButton.ButtonState) =
        requireView().requireViewById<ProgressButton>(R.id.backup_desktop_continue).show(buttonState)

    override fun setSecondaryButtonState(buttonState: ProgressButton.ButtonState) =
        requireView().requireViewById<ProgressButton>(R.id.backup_desktop_email).show(buttonState)

    /**
     * Used as an expression with no else, so the when covers every ButtonState; any new state
     * fails to compile here until it is mapped.
     */
    private fun ProgressButton.show(buttonState: ProgressButton.ButtonState) = when (buttonState) {
        ProgressButton.ButtonState.Default -> setDefaultButtonState()
        ProgressButton.ButtonState.Indeterminate -> setIndeterminateButtonState()
        ProgressButton.ButtonState.Complete -> setCompleteButtonState()
    }

    override fun showProgress() {
        requireView().requireViewById<View>(R.id.backup_desktop_progress).visibility = View.VISIBLE
    }

    override fun hideProgress() {
        requireView().requireViewById<View>(R.id.backup_desktop_progress).visibility = View.GONE
    }

    override fun showContent() {
        findNavController().navigate(R.id.action_backup_sync_to_progress)
    }

    override fun hideKeyboard() {
        val inputMethodManager = requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses this view's window token; flags 0 put no condition on hiding.
        inputMethodManager.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    override fun showErrorMessage(errorMessage: String) {
        // Errors and the sent notice share one TextView: clearErrors puts the
        // backup_sync_email_sent text back in place of an error.
        requireView().requireViewById<TextView>(R.id.backup_desktop_message).text = errorMessage
    }

    override fun clearErrors() {
        requireView().requireViewById<TextView>(R.id.backup_desktop_message).setText(R.string.backup_sync_email_sent)
    }
}
