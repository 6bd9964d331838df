package com.server.auditor.ssh.client.sftp

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentFactory
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.iaas.aws.fragments.LocalStoragePickerFragment
import com.server.auditor.ssh.client.iaas.aws.fragments.S3ContainerFragment
import com.server.auditor.ssh.client.models.Host
import com.server.auditor.ssh.client.navigation.FlowScreen
import com.server.auditor.ssh.client.navigation.showFlowScreens

/**
 * Picks the place a file list opens, outside the saved hosts, through the flow of screens the
 * intent's action names. "localFromMainScreen" shows the local storage picker and answers 1000
 * with the chosen folder as a local host under "selected_local_host"; "s3FromMainScreen" shows the
 * cloud storage screens, which answer 1002 with the chosen bucket under "selected_aws_host". An
 * action without screens closes the activity as cancelled.
 */
class SftpConnectionPickerActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before the screens are restored, so a screen made again gets its listener too.
        supportFragmentManager.fragmentFactory = PickerScreens()
        super.onCreate(savedInstanceState)
        showFlowScreens(FLOW_SCREENS[intent.action])
    }

    private fun onLocalStoragePicked(host: Host) {
        setResult(LOCAL_HOST_PICKED, Intent().putExtra("selected_local_host", host))
        finish()
    }

    /**
     * Makes the picker's screens with what they hand their choice to.
     */
    private inner class PickerScreens : FragmentFactory() {
        override fun instantiate(classLoader: ClassLoader, className: String): Fragment =
            when (className) {
                LocalStoragePickerFragment::class.java.name ->
                    LocalStoragePickerFragment.newInstance { host -> onLocalStoragePicked(host) }
                else -> super.instantiate(classLoader, className)
            }
    }

    private companion object {
        const val LOCAL_HOST_PICKED = 1000

        /**
         * The screens of each action, the first one starting it, with the actions that lead on.
         */
        val FLOW_SCREENS = mapOf(
            "localFromMainScreen" to listOf(
                FlowScreen(R.id.localStoragePicker, LocalStoragePickerFragment::class.java.name)
            ),
            "s3FromMainScreen" to listOf(FlowScreen(R.id.flow_start, S3ContainerFragment::class.java.name))
        )
    }
}
