package s3

import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.CalculateSizeCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import filesystem.FileEntry

/**
 * Hands the entries a folder scan gathered to the size calculation.
 */
class FolderScanCallback(
    private val callback: CalculateSizeCallback,
    private val entries: List<FileEntry>
) : ScanFolderCallback {

    override fun scanFinished() {
        callback.onScanned(entries)
    }
}
