/*
 * Presents the app's private storage folder, under filesDir/private, as a file-system session.
 * Paths such as "/a/b" are resolved from that folder by matching each part against child names,
 * and paths are rebuilt by walking parents back up to it. Most requests run as coroutines on one
 * single-threaded dispatcher, so they execute one at a time in launch order and report through the
 * listener passed in rather than by return value. The current folder is shared state: changePath
 * sets it, and getCurrentPath and rename read it. Delete preparation runs a breadth-first folder
 * scan as a tracked job that cancelTransferring can stop, and dispose cancels all work and closes
 * the thread.
 */
package com.valmenex.termius.libtermius.wrappers

import filesystem.FileEntry
import filesystem.FileEntrySorter
import filesystem.toFileEntry

import android.text.TextUtils

import androidx.documentfile.provider.DocumentFile

import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.LocalFileReader
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusApplication
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor
import com.server.auditor.ssh.client.sftp.SftpSession
import com.valmenex.termius.libtermius.ConnectionLogger

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch

import listing.VisibilityMode

import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

class PrivateFileSystemSessionTransport : FileSystemSessionTransport() {
    /**
     * Supervisor so that one failed request does not cancel the scope or the later requests
     * launched on it; dispose cancels it to stop all of them.
     */
    private val superJob = SupervisorJob()
    /**
     * One thread, so coroutines launched on scope run one at a time; this is what lets scanEntries
     * count listing callbacks and update currentDocumentFile without locks.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()
    private val scope = CoroutineScope(dispatcher + superJob)
    /**
     * Fixed at the private folder; every path is resolved from here, and prepareCurrentPath stops
     * its upward walk at it.
     */
    internal val rootDocumentFile: DocumentFile
    /**
     * The folder the user is in; only changePath changes it, and getCurrentPath and rename read
     * it.
     */
    internal var currentDocumentFile: DocumentFile
    private var storedPath: String
    /**
     * The last reader handed out by getFileReader, kept so cancelTransferring can close it; an
     * earlier reader is no longer referenced once a new one is made.
     */
    private var localReader: IFileStreamController? = null
    /**
     * Scan job from prepareListForDeleteAndGet; scanEntries keeps going only while it is active,
     * and it is cleared on finish or on cancel.
     */
    private var currentJob: Job? = null

    init {
        val file = File(TermiusApplication.getInstance().filesDir.toString() + "/private")
        rootDocumentFile = DocumentFile.fromFile(file)
        currentDocumentFile = rootDocumentFile
        storedPath = file.absolutePath
    }

    override fun getLocalRootFile(): DocumentFile = rootDocumentFile
    override fun getLocalCurrentFile(): DocumentFile = currentDocumentFile
    override fun connect() {

    }

    /**
     * Cancels every request still running on scope, then closes the single-thread executor behind
     * the dispatcher.
     */
    override fun dispose() {
        superJob.cancel()
        dispatcher.close()

    }

    override fun disconnect() {

    }

    override fun getS3Client(): AmazonS3Client? {
        return null
    }

    override fun getS3Bucket(): Bucket? {
        return null
    }

    override fun getLogger(): ConnectionLogger {
        return ConnectionLogger()
    }

    /**
     * There is no connection to open for a local folder, so connect and disconnect are empty and
     * this reports true.
     */
    override fun isConnected(): Boolean {
        return true
    }

    /**
     * Stops a running delete scan and closes the last file reader; both fields are nulled, so a
     * second call does nothing.
     */
    override fun cancelTransferring() {
        currentJob?.cancel()
        currentJob = null
        localReader?.close()
        localReader = null
    }

    override fun changeMode(
        path: String,
        fileMode: Int,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Answers at once on the caller's thread, not on scope, passing a fixed not-supported
        // message as the result.
        sftpActionsListener.onChangeModeRequestFinished(changeModeIsNotSupported)
    }

    override fun changeStorageClass(
        absPath: String,
        storageClass: StorageClass,
        callback: SftpSession.StorageClassCallback
    ) {
        //Not supported for private storage
    }

    override fun changePath(
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            var newPath = path
            var parentFile: DocumentFile? = null
            // A path containing ".." drops its last two parts: "/a/b/.." splits into "", "a", "b",
            // "..", lastIndex is 2, the empty first part is skipped, and "a" gets no trailing
            // slash because its index equals size - 3, giving "/a".
            if (newPath.contains(parentFolderAlias)) {
                // The folder itself is taken from the current folder's parent, not from the text;
                // when that parent is null, the rebuilt path is resolved instead.
                parentFile = currentDocumentFile.parentFile
                val parts = newPath.split(pathDivider.toRegex())
                if (parts.isNotEmpty()) {
                    val lastIndex = parts.size - 2
                    newPath = pathDivider
                    for (index in 0 until lastIndex) {
                        if (TextUtils.isEmpty(parts[index])) {
                            continue
                        }
                        newPath += parts[index]
                        if (index != parts.size - 3) {
                            newPath += "/"
                        }
                    }
                }
            } else if (newPath.startsWith(incorrectPrefix)) {
                // A doubled leading slash loses one character, so "//a" becomes "/a".
                newPath = newPath.substring(1)
            }
            // Resolution never fails: a path that does not fully exist lands on its deepest
            // existing ancestor.
            currentDocumentFile = parentFile ?: prepareDocumentFileFromPath(newPath)
            storedPath = newPath
            sftpActionsListener.onGetPathRequestFinished(newPath)
        }

    }

    override fun fetchStorageClass(absPath: String?, callback: SftpSession.StorageClassCallback?) {
        //Not supported for private storage
    }

    override fun getCurrentPath(): String = prepareCurrentPath(currentDocumentFile)

    override fun getFileReader(
        path: String,
        readCallback: IReadFileCallback
    ): IFileStreamController {

        localReader = LocalFileReader(rootDocumentFile, path, readCallback)
        return localReader as IFileStreamController
    }

    override fun getFileWriter(
        path: String,
        mode: Int,
        writeCallback: IWriteFileCallback
    ): IFileStreamController? {
        return null
    }

    override fun getGetSizeFileModels(
        direction: Int,
        isFileTransferBetweenRemoteHosts: Boolean,
        path: String,
        fileSystemEntries: MutableList<FileEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Adds up the sizes already held by the given entries; nothing is read from disk and
            // folder contents are not walked.
            val size = AtomicLong(0)
            for (entry in fileSystemEntries) {
                size.addAndGet(entry.size)
            }
            sftpActionsListener.onRequestSizeExecuted(
                direction,
                isFileTransferBetweenRemoteHosts,
                path,
                size.get()
            )
        }
    }

    override fun listPath(
        sortType: VisibilityMode,
        fileSystemEntries: MutableList<FileEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            val linkedEntries = mutableListOf<FileEntry>()

            // A missing path resolves to its deepest existing ancestor, so that folder's contents
            // are listed instead.
            val documentFile = prepareDocumentFileFromPath(path)
            if (documentFile.isDirectory) {
                // Children are appended to the caller's list, which is sorted in place and then
                // copied, so the listener gets a separate list; a non-folder gives an empty list
                // with an empty error string.
                documentFile.listFiles()
                    .forEach {
                        fileSystemEntries.add(it.toFileEntry())
                    }

                FileEntrySorter.sort(fileSystemEntries, prepareCurrentPath(documentFile), sortType)

                linkedEntries.addAll(fileSystemEntries)
            }
            sftpActionsListener.onLsRequestFinished(linkedEntries, emptyString)
        }

    }

    override fun makeDirectory(
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // The deepest existing folder along the path, for example a for "/a/b" when only a
            // exists; the last part is created inside it.
            val documentFile = prepareDocumentFileFromPath(path)
            val existingFile = prepareDirectoryDocumentFileFromPath(path)
            val parts = path.split("/".toRegex())
            if (parts.isNotEmpty()) {
                // If the exact path already resolves to that same file, the folder exists, so
                // nothing is created and the failure message is sent.
                val directory = if (existingFile != null && existingFile.uri == documentFile.uri) null
                    else documentFile.createDirectory(parts[parts.size - 1])
                if (directory != null && directory.exists()) {
                    sftpActionsListener.onMkDirRequestFinished(emptyString)
                } else {
                    sftpActionsListener.onMkDirRequestFinished(
                        TermiusApplication.getInstance()
                            .getString(R.string.private_storage_cannot_create_dir)
                    )
                }
            }
        }
    }

    override fun prepareListForDeleteAndGet(
        direction: Int,
        isFilesForRemoving: Boolean,
        isFileTransferBetweenRemoteHosts: Boolean,
        absPath: String,
        initialFileSystemEntries: MutableList<FileEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // The job starts once it is stored, since the scan stops when it is not the current job.
        currentJob = scope.launch(start = CoroutineStart.LAZY) {
            val allFiles = mutableListOf<FileEntry>()
            // The callback gets the same allFiles list that the scan fills, and is told
            // scanFinished once a level has no folders.
            val scanFolderCallback = DeleteScanCallback(
                sftpActionsListener,
                direction,
                isFilesForRemoving,
                isFileTransferBetweenRemoteHosts,
                absPath,
                allFiles
            )
            scanEntries(absPath, allFiles, initialFileSystemEntries, scanFolderCallback, this)
        }
        currentJob?.start()
    }

    /**
     * Walks level by level: each call adds its entries to allEntries, lists every folder among
     * them, and recurses once on all children of that level together. For entries [dir A, file f]
     * with A holding g, the first call adds A and f and lists A as [A/g]; the recursion then adds
     * g, finds no folders and finishes, so allEntries is A, f, g, with parents before children.
     */
    internal suspend fun scanEntries(
        currentFilePath: String,
        allEntries: MutableList<FileEntry>,
        currentFileEntries: List<FileEntry>,
        scanFolderCallback: ScanFolderCallback,
        coroutineScope: CoroutineScope
    ) {
        // Stops quietly, with no callback, once the job is cancelled or currentJob has been
        // cleared.
        if (currentJob?.isActive != true) return

        val folders = mutableListOf<FileEntry>()
        val lastEntries = mutableListOf<FileEntry>()

        currentFileEntries.forEach { entry ->
            if (entry.isDirectory) {
                allEntries.add(entry)
                folders.add(entry)
            } else {
                allEntries.add(entry)
            }
        }

        val foldersCount = folders.size
        if (foldersCount == 0) {
            if (currentJob?.isActive != true) return

            // This scan's job, when still current, is cleared before the callback, so a later
            // cancelTransferring no longer cancels a finished scan.
            if (currentJob === coroutineScope.coroutineContext[Job]) currentJob = null
            scanFolderCallback.scanFinished()
        } else {
            // Each listing result is handled in a new coroutine of the scan's own scope, so
            // cancelling the job cancels these too. On the single thread the counter needs no
            // lock, and only the coroutine that brings it to foldersCount recurses, with the
            // children of every folder gathered in lastEntries.
            val lsCallback = object : LsCallback {
                var callbacksCounter = 0

                override fun lsFinishedSuccess(foundEntriesByLs: List<FileEntry>) {
                    coroutineScope.launch {
                        lastEntries.addAll(foundEntriesByLs)
                        callbacksCounter++
                        if (callbacksCounter == foldersCount) {
                            scanEntries(
                                currentFilePath,
                                allEntries,
                                lastEntries,
                                scanFolderCallback,
                                coroutineScope
                            )
                        }
                    }
                }

                override fun lsFinishedError() {
                    coroutineScope.launch {
                        callbacksCounter++
                        if (callbacksCounter == foldersCount) {
                            scanEntries(
                                currentFilePath,
                                allEntries,
                                lastEntries,
                                scanFolderCallback,
                                coroutineScope
                            )
                        }
                    }
                }
            }
            // Folders are listed synchronously here and each result goes through
            // lsFinishedSuccess, so exactly one recursion follows per level.
            folders.forEach {
                lsCallback.lsFinishedSuccess(lsDirectory(currentFilePath, it))
            }
        }
    }


    override fun remove(
        path: String,
        isDir: Boolean,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            // Every part must match exactly, and an unresolved path gives null and the failure
            // message. Files and folders are found the same way; isDir only picks which listener
            // method and message are used.
            val documentFile = prepareDirectoryDocumentFileFromPath(path)
            if (isDir) {
                if (documentFile?.delete() == true) {
                    sftpActionsListener.onRmDirRequestFinished(emptyString, emptyString) { }
                } else {
                    sftpActionsListener.onRmDirRequestFinished(
                        TermiusApplication.getInstance()
                            .getString(R.string.private_storage_cannot_rm_dir),
                        path
                    ) { }
                }
            } else {
                if (documentFile?.delete() == true) {
                    sftpActionsListener.onRmRequestFinished(emptyString, path)
                } else {
                    sftpActionsListener.onRmRequestFinished(
                        TermiusApplication.getInstance()
                            .getString(R.string.private_storage_cannot_rm_file),
                        path
                    )
                }
            }
        }

    }

    /**
     * Child paths are built from the parent entry's path, so entry "A" yields "A/g"; entries keep
     * paths relative to the scan's start folder, and only the disk lookup prefixes the start path.
     * A non-folder yields an empty list.
     */
    private fun lsDirectory(parentPath: String, parentFileEntry: FileEntry): List<FileEntry> {
        val entries = mutableListOf<FileEntry>()

        val parentFile = prepareDocumentFileFromPath(parentPath + File.separator + parentFileEntry.path)
        if (parentFile.isDirectory) {
            parentFile.listFiles()
                .forEach {
                    entries.add(it.toFileEntry().apply {
                        path = parentFileEntry.path + pathDivider + it.name
                    })
                }

        }
        return entries
    }

    override fun rename(
        path: String,
        newPath: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            var currentFile: DocumentFile? = null
            // Only direct children of the current folder are searched, by the path's last part.
            for (file in currentDocumentFile.listFiles()) {
                val name = file.name
                if (name != null && name == File(path).name) {
                    currentFile = file
                    break
                }
            }
            if (currentFile != null) {
                // Only the last part of newPath is used, so the file is renamed in place and never
                // moved; a missing file and a failed rename send the same message.
                if (currentFile.renameTo(File(newPath).name)) {
                    sftpActionsListener.onRenameRequestFinished(emptyString)
                } else {
                    sftpActionsListener.onRenameRequestFinished(
                        TermiusApplication.getInstance().getString(R.string.private_storage_unable_rename, path)
                    )
                }
            } else {
                sftpActionsListener.onRenameRequestFinished(
                    TermiusApplication.getInstance().getString(R.string.private_storage_unable_rename, path)
                )
            }
        }

    }

    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            // The root maps to "/", since prepareCurrentPath stops at once and only the leading
            // slash is added.
            sftpActionsListener.onGetHomePathRequestFinished(prepareCurrentPath(rootDocumentFile))
        }
    }

    override fun transferDirectory(
        direction: Int,
        isLastFileEntry: Boolean,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            val currentFile = prepareDocumentFileFromPath(path)
            val directoryFile = prepareDirectoryDocumentFileFromPath(path)
            // A folder that already exists counts as transferred here, unlike in makeDirectory.
            if (directoryFile != null && currentFile.uri == directoryFile.uri) {
                sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                return@launch
            }
            val parts = path.split(pathDivider.toRegex())
            if (parts.isNotEmpty()) {
                // Created inside the deepest existing ancestor, named after the last part of path.
                val directory = currentFile.createDirectory(parts[parts.size - 1])
                if (directory != null && directory.exists()) {
                    sftpActionsListener.onFileTransferred(direction, isLastFileEntry)
                    return@launch
                }
            }
            // Every other outcome, including a failed create, reports error code 0.
            sftpActionsListener.onError(0)
        }
    }


    override fun transferFile(
        direction: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        isLastFile: Boolean,
        isDirectory: Boolean,
        sourceSftpManager: SftpManager,
        destinationSftpManager: SftpManager,
        sftpProgressMonitor: SftpProgressMonitor,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        scope.launch {
            if (isDirectory) {
                when (direction) {
                    // For these directions the target is the destination session's current path
                    // joined with sourcePath by pathFormat, so "/docs" and "a" give "/docs/a". For
                    // 2, 3 and 4, destinationPath is used as given. Any other direction does
                    // nothing and sends no callback.
                    0, 1, 5, 6, 7, 8 ->
                        destinationSftpManager.fileSystemSession.transferDirectory(
                            direction, isLastFile, String.format(
                                pathFormat,
                                destinationSftpManager.fileSystemSession.currentPath, sourcePath
                            ), sftpActionsListener
                        )
                    2, 3, 4 ->
                        destinationSftpManager.fileSystemSession.transferDirectory(
                            direction, isLastFile, destinationPath, sftpActionsListener
                        )
                }
            } else {

                // Single files are handed to SftpFileTransfer together with both managers, the
                // monitor and the listener.
                val transfer = SftpFileTransfer(
                    direction,
                    absoluteSourcePath,
                    sourcePath,
                    destinationPath,
                    isLastFile,
                    sourceSftpManager,
                    destinationSftpManager,
                    sftpProgressMonitor,
                    sftpActionsListener
                )
                transfer.startTransfer()
            }
        }
    }

    private fun prepareCurrentPath(parentFile: DocumentFile): String {
        var newPath: String
        // The walk starts at the file itself and stops at the root. For root/a/b given b,
        // this yields "/a/b/", without the name of the private folder itself.
        var currentFile: DocumentFile? = parentFile
        val strBuilder = StringBuilder()
        // Comparing uris stops the walk at the root; unnamed files add nothing, and a file outside
        // the root is walked until parentFile is null.
        while (currentFile != null && currentFile.uri != rootDocumentFile.uri) {
            val name = currentFile.name
            if (name != null) {
                strBuilder.insert(0, "/")
                strBuilder.insert(0, name)
            }
            currentFile = currentFile.parentFile

        }
        newPath = strBuilder.toString()
        // An empty builder, as for the root, gives "/".
        newPath = "/$newPath"
        return newPath
    }

    /**
     * Returns a file only when the last part matches at the last index. Parts that match nothing
     * are skipped without descending, so "/a/x/b" can still find a/b. A trailing slash leaves an
     * empty last part that never matches, so "/a/" gives null.
     */
    private fun prepareDirectoryDocumentFileFromPath(newCurrentPath: String): DocumentFile? {
        val parts = newCurrentPath.split(pathDivider.toRegex())
        var currentFile = rootDocumentFile
        parts
            .forEachIndexed { index, part ->
                for (file in currentFile.listFiles()) {
                    val name = file.name
                    if (name != null && name == part) {
                        if (index == parts.size - 1) {
                            return file
                        } else {
                            currentFile = file
                            break
                        }
                    }
                }
            }
        return null
    }

    /**
     * Never null: unmatched parts are skipped, so the result is the deepest folder reached. For
     * example, "/a/new" gives a when new is missing, and a path matching nothing gives the root.
     */
    private fun prepareDocumentFileFromPath(newCurrentPath: String): DocumentFile {
        if (newCurrentPath == pathDivider) {
            return rootDocumentFile
        }
        val parts = newCurrentPath.split(pathDivider.toRegex())
        var currentFile: DocumentFile = rootDocumentFile
        parts
            .forEach { part ->
                for (file in currentFile.listFiles()) {
                    val name = file.name
                    if (name != null && name == part) {
                        currentFile = file
                        break
                    }
                }
            }
        return currentFile
    }

    companion object {
        private const val changeModeIsNotSupported = "Change mode is not supported"
        private const val emptyString = ""
        private const val incorrectPrefix = "//"
        private const val parentFolderAlias = ".."
        private const val pathDivider = "/"
        const val pathDividerTriggerValue = 3
        private const val pathFormat = "%s/%s"
    }

}
