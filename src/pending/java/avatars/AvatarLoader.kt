/*
 * Fetches a user avatar by id and caches the outcome: bytes on success, null when the download
 * reports empty, and nothing for any other result.
 */
package avatars

import app.sync3.KnownHostsAdapter
import kotlinx.coroutines.runBlocking
import teamowner.DownloadUserAvatarApiRepository

class AvatarLoader(private val downloadUserAvatarApiRepository: DownloadUserAvatarApiRepository, private val avatarsCacheRepository: KnownHostsAdapter) {

    private suspend fun downloadAndCacheAvatar(avatarId: Long) {
        // Id 0 is skipped, so it causes no download and no cache write.
        if (avatarId == 0L) return
        val result = downloadUserAvatarApiRepository.downloadAvatar(avatarId.toInt())
        if (result is DownloadUserAvatarApiRepository.Result.Success) {
            val bytes = result.bytes()
            avatarsCacheRepository.saveAvatar(avatarId.toInt(), bytes)
        } else if (result is DownloadUserAvatarApiRepository.Result.Empty) {
            avatarsCacheRepository.saveAvatar(avatarId.toInt(), null)
        }
    }

    fun refreshAvatar(avatarId: Long) {
        // runBlocking makes refreshAvatar block its calling thread until the download and save
        // finish.
        runBlocking {
            downloadAndCacheAvatar(avatarId)
        }
    }
}
