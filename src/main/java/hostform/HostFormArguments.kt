package hostform

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.server.auditor.ssh.client.models.connections.Connection

/**
 * The arguments of a host form: the connection it opens with.
 */
class HostFormArguments {

    companion object {
        const val KEY_CONNECTION = "connection_bundle"

        fun withConnection(fragment: Fragment, connection: Connection): Fragment {
            val args = fragment.arguments ?: Bundle()
            args.putParcelable(KEY_CONNECTION, connection)
            fragment.arguments = args
            return fragment
        }
    }
}
