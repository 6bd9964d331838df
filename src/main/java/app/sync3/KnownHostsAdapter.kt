package app.sync3

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * The cache of downloaded account avatars, one file per avatar id in the app's private files.
 */
class KnownHostsAdapter(context: Context) {

    private val directory = File(context.filesDir, "avatars")

    /**
     * Null while no image of this avatar is cached.
     */
    fun getAvatarUri(avatarId: Int): Uri? {
        val file = File(directory, avatarId.toString())
        return if (file.isFile) Uri.fromFile(file) else null
    }
}
