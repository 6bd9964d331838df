package com.server.auditor.ssh.client.fragments.trials

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.server.auditor.ssh.client.R

/**
 * Tells that a step of the end-of-trial flow failed (or the title and message the step passes). "Try again" goes back to the step and asks it to repeat its
 * last request (the "retryLastRequestResultKey" of its back stack entry); closing, or Back, ends the flow.
 */
class EndOfTrialOopsScreen : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.flow_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments
        view.requireViewById<TextView>(R.id.flow_message_title).setText(args?.getInt("oops_title").takeIf { it != 0 } ?: R.string.end_of_trial_oops_title)
        view.requireViewById<TextView>(R.id.flow_message_text).setText(args?.getInt("oops_message").takeIf { it != 0 } ?: R.string.end_of_trial_oops_message)
        view.requireViewById<Button>(R.id.flow_message_action).apply {
            setText(R.string.end_of_trial_oops_retry)
            setOnClickListener {
                val navController = findNavController()
                navController.previousBackStackEntry?.savedStateHandle?.set(RETRY_KEY, RETRY_KEY)
                navController.popBackStack()
            }
        }
        view.requireViewById<Button>(R.id.flow_message_close).setOnClickListener { requireActivity().finish() }
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) { requireActivity().finish() }
    }

    private companion object {
        const val RETRY_KEY = "retryLastRequestResultKey"
    }
}
