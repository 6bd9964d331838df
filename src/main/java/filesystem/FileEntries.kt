package filesystem

import androidx.documentfile.provider.DocumentFile
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

private val modifiedFormat = SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH)

/**
 * The entry of a file or folder of the device's storage; its listing line tells the kind and the
 * access ("d", "r", "w" as "ls -l" does), the size and the day it was last changed.
 */
fun DocumentFile.toFileEntry(): FileEntry {
    val access = buildString {
        append(if (isDirectory) 'd' else '-')
        append(if (canRead()) 'r' else '-')
        append(if (canWrite()) 'w' else '-')
    }
    val size = if (isDirectory) 0L else length()
    val modified = synchronized(modifiedFormat) { modifiedFormat.format(Date(lastModified())) }
    return FileEntry(name.orEmpty(), "$access  $size  $modified", size, isDirectory, FileEntry.TYPE_REGULAR)
}
