package com.server.auditor.ssh.client.fragments

import android.app.Activity
import android.os.Bundle

/**
 * Stands in for linking a GitHub account on GitHub's site, which can't be reached here: it ends at once as
 * cancelled, so the students offer goes back to its buttons.
 */
class LinkGitHubAccountActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
