/*
 * Presents one S3 bucket as a browsable file system. Listing fetches every object key in the
 * bucket, page by page, on a single-thread dispatcher. It rebuilds an in-memory FileTree from the
 * summaries, and parseS3Finished then turns the children of the requested prefix into sorted
 * FileEntry rows for the listener. Later lookups for storage class, size and delete scans read
 * that cached tree without network calls. Creating, removing, renaming and transferring
 * directories map to putObject, deleteObject and copyObject on keys stripped of leading slashes.
 * Results are reported from coroutines in a main-dispatcher scope that disconnect cancels.
 */
package s3

import android.text.TextUtils

import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.AmazonS3Exception
import com.amazonaws.services.s3.model.Bucket
import com.amazonaws.services.s3.model.S3ObjectSummary
import com.amazonaws.services.s3.model.StorageClass
import com.valmenex.termius.libtermius.sftp.IFileStreamController
import com.valmenex.termius.libtermius.sftp.IReadFileCallback
import com.valmenex.termius.libtermius.sftp.IWriteFileCallback
import com.valmenex.termius.libtermius.ConnectionLogger
import com.valmenex.termius.libtermius.wrappers.DeleteScanCallback
import com.valmenex.termius.libtermius.wrappers.sftp.FileSystemSessionTransport
import com.valmenex.termius.libtermius.wrappers.sftp.OnLibTermiusSftpSessionActionListener
import com.valmenex.termius.libtermius.wrappers.sftp.SftpFileTransfer
import com.valmenex.termius.libtermius.wrappers.sftp.SftpManager
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.CalculateSizeCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.LsCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.S3ParseCallback
import com.valmenex.termius.libtermius.wrappers.sftp.callbacks.ScanFolderCallback
import com.server.auditor.ssh.client.sftp.SftpSession
import com.server.auditor.ssh.client.sftp.SftpProgressMonitor

import filesystem.FileEntry
import filesystem.FileEntrySorter

import listing.VisibilityMode

import androidx.documentfile.provider.DocumentFile

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.Executors

/**
 * Implements S3ParseCallback itself, so listPath hands this instance to loadListing and every
 * listing ends in parseS3Finished.
 */
class S3SftpSession(private val s3Client: AmazonS3Client, private val s3Bucket: Bucket) : FileSystemSessionTransport(), S3ParseCallback {

    companion object

    /**
     * A SupervisorJob keeps one failed launch from cancelling the others, and disconnect cancels
     * it to stop any coroutines still pending.
     */
    private val job = SupervisorJob()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Has one thread, so blocking S3 SDK calls run one at a time in the order they were submitted.
     */
    private val dispatcher = Executors.newFixedThreadPool(1).asCoroutineDispatcher()

    /**
     * After changePath this always starts with a single "/". listChildren, rename and sorting read
     * it to build keys relative to the folder being viewed.
     */
    private var currentPath: String = ""
    /**
     * Replaced with a new tree on connect and on every completed listing, so lookups see only the
     * latest fetched snapshot.
     */
    private var fileTree = FileTree()

    /**
     * Writes an English month abbreviation, a two-digit day and the year. The init block sets its
     * time zone to UTC.
     */
    private val date = SimpleDateFormat("MMM dd yyyy", Locale.ENGLISH)
    /**
     * Gates scanFolders. calculateSize and prepareListForDeleteAndGet set it, and
     * cancelTransferring clears it so the next scan level stops without calling scanFinished.
     */
    private var transferring = false
    private var currentTransfer: SftpFileTransfer? = null
    /**
     * Incremented by each listPath call and reset to 0 by changePath.
     */
    private var listCalls = 0

    init {
        date.timeZone = TimeZone.getTimeZone("UTC")
    }

    /**
     * The bucket has no home folder, so the root "/" is always reported.
     */
    override fun requestHomePath(sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        sftpActionsListener.onGetHomePathRequestFinished("/")
    }

    /**
     * Lists the whole bucket regardless of path. The VisibilityMode, target list and path are only
     * passed through buildTree to parseS3Finished.
     */
    private fun loadListing(callback: S3ParseCallback, knownHostsAdapter: VisibilityMode, list: MutableList<FileEntry>, path: String, onActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            try {
                var objectListing = withContext(dispatcher) {
                    s3Client.listObjects(s3Bucket.name)
                }
                val summaries = ArrayList(objectListing.objectSummaries)
                // S3 returns keys in pages, so the loop keeps requesting the next batch until the
                // listing is no longer truncated and holds every key in the bucket.
                while (objectListing.isTruncated) {
                    objectListing = withContext(dispatcher) {
                        s3Client.listNextBatchOfObjects(objectListing)
                    }
                    summaries.addAll(objectListing.objectSummaries)
                }
                // Runs back on the main dispatcher once all pages are collected, so the tree is
                // built and the listener is called off the worker thread.
                buildTree(summaries, callback, knownHostsAdapter, list, path, onActionsListener)
            } catch (e: AmazonS3Exception) {
                onActionsListener.showErrorMessage(e.errorMessage)
            } catch (e: Exception) {
                onActionsListener.showErrorMessage(e.message)
            }
        }
    }

    /**
     * Builds the text columns for one node: storage class or '-', child count, two '-'
     * placeholders, size and date. For example, a file with storage class "REDUCED REDUNDANCY",
     * size 42 and no children gives "reduced_redundancy 1  -  -   42  " followed by its formatted
     * date.
     */
    private fun formatEntryLine(fileNode: FileNode) = buildString {
        val summary = fileNode.summary

        if (summary == null || fileNode.isDirectory) {
            append('-')
        } else {
            append(summary.storageClass.replace(" ", "_").lowercase(Locale.ENGLISH))
        }
        // A file always reports 1. A directory reports its number of children, which can be 0.
        val children = fileNode.children.size.let {
            if (it == 0 && !fileNode.isDirectory) 1 else it
        }
        append(' ').append(children).append("  ")
        append('-')
        append("  ")
        append('-')
        append("   ")
        append(fileNode.size)
        // The object summary's date comes first, then the node's own date, and "? ? ?" when
        // neither exists.
        if (summary != null) {
            append("  ").append(date.format(summary.lastModified))
        } else {
            val lastModified = fileNode.date
            if (lastModified == null) {
                append("  ").append("? ? ?")
            } else {
                append("  ").append(date.format(lastModified))
            }
        }
    }

    private fun resetTree() {
        fileTree = FileTree()
    }

    override fun getLocalCurrentFile(): DocumentFile? {
        return null
    }

    override fun getLogger(): ConnectionLogger {
        return ConnectionLogger()
    }
    override fun listPath(
        sortType: VisibilityMode,
        fileSystemEntries: MutableList<FileEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Only one leading slash is removed here, unlike the while-loops in the other methods.
        listCalls++
        var actualPath = path
        if (actualPath.startsWith("/")) {
            actualPath = actualPath.substring(1)
        }

        try {
            if (!fileTree.isLoaded() && listCalls < 1) return
            // loadListing returns at once after launching. Failures inside the coroutine are
            // reported through showErrorMessage, not through this catch.
            loadListing(this, sortType, fileSystemEntries, actualPath, sftpActionsListener)
        } catch (e: AmazonS3Exception) {
            sftpActionsListener.onError(-1)
        }
    }

    override fun changeMode(
        path: String,
        mode: Int,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
    }

    /**
     * Removes all leading slashes, then adds exactly one back, so "//a" becomes "/a".
     */
    override fun changePath(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var actualPath = path
        while (actualPath.startsWith("/")) {
            actualPath = actualPath.substring(1)
        }
        actualPath = "/$actualPath"
        // Resolves a trailing "..". For "/a/b/..", the split gives ["", "a", "b", ".."], so size
        // is 2. The empty part is skipped and "a" is appended with no slash, because index 1
        // equals 4-3, which yields "/a". For "/a/.." the result is "/".
        if (actualPath.endsWith("..")) {
            //going to parent directory
            val splittedPath = actualPath.split("/")
            if (splittedPath.isNotEmpty()) {
                val size = splittedPath.size - 2 //2, because the last directory and ".." are dropped
                actualPath = "/"

                for (i in 0 until size) {
                    if (splittedPath[i].isNotEmpty()) {
                        actualPath += splittedPath[i]
                        if (i != splittedPath.size - 3) {
                            actualPath += "/"
                        }
                    }
                }
            }
        }

        currentPath = actualPath
        // Resets the listPath counter for the newly entered folder.
        listCalls = 0
        sftpActionsListener.onGetPathRequestFinished(actualPath)
    }

    /**
     * The sum is built only once the folder scan finishes and hands back every collected entry,
     * folders included. The listener is then called with the request id unchanged.
     */
    override fun getGetSizeFileModels(requestId: Int, initialRequest: Boolean, path: String, fileSystemEntries: MutableList<FileEntry>, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var totalSize: Long = 0
        calculateSize(fileSystemEntries, CalculateSizeCallback { entries ->
            for (entry in entries) {
                totalSize += entry.size
            }
            sftpActionsListener.onRequestSizeExecuted(requestId, initialRequest, path, totalSize)
        })
    }


    override fun getFileReader(path: String, writeCallback: IReadFileCallback): IFileStreamController? {
        return null
    }

    override fun getFileWriter(
        path: String,
        flags: Int,
        writeCallback: IWriteFileCallback
    ): IFileStreamController? {
        return null
    }

    override fun isConnected(): Boolean {
        return true
    }

    /**
     * Cancels the coroutine scope and then shuts down the S3 client, so later calls on this
     * session use a client that has been shut down.
     */
    override fun disconnect() {
        job.cancel()
        s3Client.shutdown()
    }

    override fun dispose() {

    }

    override fun getLocalRootFile(): DocumentFile? {
        return null
    }

    override fun getCurrentPath(): String {
        return currentPath
    }

    /**
     * Only clears the cached tree; no network request is made until the next listing.
     */
    override fun connect() {
        reinitialize()
    }

    override fun getS3Client(): AmazonS3Client = s3Client

    override fun getS3Bucket(): Bucket {
        return s3Bucket
    }

    private fun reinitialize() {
        resetTree()
    }

    /**
     * S3 has no real directories, so an empty object whose key ends in "/" acts as the folder
     * marker. For example, "/docs" becomes the key "docs/".
     */
    override fun makeDirectory(path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        var actualPath = path
        while (actualPath.startsWith("/")) {
            actualPath = actualPath.substring(1)
        }
        if (!actualPath.endsWith("/")) {
            actualPath += "/"
        }

        scope.launch {
            try {
                val result = withContext(dispatcher) {
                    s3Client.putObject(s3Bucket.name, actualPath, "")
                }
                // A non-null put result is reported as success with an empty message. A null
                // result gets a fixed error text.
                result?.run {
                    sftpActionsListener.onMkDirRequestFinished("")
                } ?: sftpActionsListener.onMkDirRequestFinished("Error during directory creation")
            } catch (e: Exception) {
                sftpActionsListener.onMkDirRequestFinished(e.message)
            }
        }
    }

    override fun remove(path: String, flag: Boolean, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        scope.launch {
            var actualPath = path
            while (actualPath.startsWith("/")) {
                actualPath = actualPath.substring(1)
            }
            try {
                // When flag is set, only the folder marker key "dir/" is deleted. Objects stored
                // under that prefix are not touched by this call.
                if (flag) {
                    if (!actualPath.endsWith("/")) {
                        actualPath += "/"
                    }
                    withContext(dispatcher) {
                        s3Client.deleteObject(s3Bucket.name, actualPath)
                    }
                    sftpActionsListener.onRmDirRequestFinished("", "") {}
                } else {
                    withContext(dispatcher) {
                        s3Client.deleteObject(s3Bucket.name, actualPath)
                    }
                    sftpActionsListener.onRmRequestFinished("", "")
                }
            } catch (e: RuntimeException){
                if (flag) {
                    sftpActionsListener.onRmDirRequestFinished(e.localizedMessage, "") {}
                } else {
                    sftpActionsListener.onRmRequestFinished(e.localizedMessage, "",)
                }
            }
        }
    }

    override fun rename(path: String, newPath: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Keys are built relative to currentPath, and the loops strip the leading slashes. With
        // currentPath "/a" and path "x" the key is "a/x". With "/" the string "//x" becomes "x".
        var oldPath = "$currentPath/$path"
        var newName = "$currentPath/$newPath"
        while (oldPath.startsWith("/")) {
            oldPath = oldPath.substring(1)
        }
        while (newName.startsWith("/")) {
            newName = newName.substring(1)
        }
        scope.launch {
            try {
                val copyResult = withContext(dispatcher) {
                    // S3 cannot rename in place, so the object is copied to the new key and the
                    // old key is deleted afterwards. A null copy result ends the coroutine without
                    // calling the listener.
                    s3Client.copyObject(s3Bucket.name, oldPath, s3Bucket.name, newName)
                } ?: return@launch
                try {
                    withContext(dispatcher) {
                        s3Client.deleteObject(s3Bucket.name, oldPath)
                    }
                    sftpActionsListener.onRenameRequestFinished("")
                } catch (e: Exception) {
                    sftpActionsListener.onRenameRequestFinished(e.message)
                }
            } catch (e: AmazonS3Exception) {
                // NoSuchKey means the source key does not exist as an object, for example a folder
                // that only exists as a prefix.
                if (TextUtils.equals("NoSuchKey", e.errorCode)) {
                    sftpActionsListener.onRenameRequestFinished("Sorry, this operation doesn't support")
                } else {
                    sftpActionsListener.onRenameRequestFinished("Error during rename")
                }
            }
        }
    }

    override fun parseS3Finished(
        sortType: VisibilityMode,
        fileSystemEntries: MutableList<FileEntry>,
        path: String,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Tree keys for folders end in "/", so a non-empty path gets one appended. The empty root
        // path is left as is, so the lookup starts from the root node.
        var actualPath = path
        while (actualPath.startsWith("/")) {
            actualPath = actualPath.substring(1)
        }
        if (!TextUtils.isEmpty(actualPath)) {
            actualPath += "/"
        }

        // If the prefix is not in the tree, nothing is added, and the caller's list is still
        // sorted and reported as a successful listing.
        val fileNode = fileTree.root.find(actualPath)
        fileNode?.children?.forEach { node ->
            val stringBuilder = StringBuilder()
            val summary = node.summary

            if (summary == null || node.isDirectory) {
                stringBuilder.append('-')
            } else {
                stringBuilder.append(summary.storageClass.replace(" ", "_").lowercase(Locale.ENGLISH))
            }

            val children = node.children.size.let {
                if (it == 0 && !node.isDirectory) 1 else it
            }
            stringBuilder.append(' ').append(children).append("  ")
            stringBuilder.append('-').append("  ")
            stringBuilder.append('-').append("   ")
            stringBuilder.append(node.size)

            if (summary != null) {
                stringBuilder.append("  ").append(date.format(summary.lastModified))
            } else {
                val lastModified = node.date
                if (lastModified == null) {
                    stringBuilder.append("  ").append("? ? ?")
                } else {
                    stringBuilder.append("  ").append(date.format(lastModified))
                }
            }

            // The numeric size comes from the object summary and is 0 for nodes without one. The
            // text line uses node.size instead.
            val entry = FileEntry(node.path, stringBuilder.toString(), node.summary?.size ?: 0L, node.isDirectory, 0)
            fileSystemEntries.add(entry)
        }
        // Entries are appended to the caller's list and then sorted in place using the current
        // folder and visibility mode.
        FileEntrySorter.sort(fileSystemEntries, currentPath, sortType)
        sftpActionsListener.onLsRequestFinished(fileSystemEntries, "")
    }

    override fun transferFile(
        type: Int,
        absoluteSourcePath: String,
        sourcePath: String,
        destinationPath: String,
        isOverwriteFiles: Boolean,
        isDirectory: Boolean,
        sourceFileSystemSessionManager: SftpManager?,
        destinationFileSystemSessionManager: SftpManager?,
        sftpProgressMonitor: SftpProgressMonitor,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // A directory's contents are not copied here. Only a matching folder marker is created in
        // the destination session through transferDirectory. Type values outside the listed ones
        // do nothing.
        if (isDirectory) {
            when(type) {
                0, 1, 5, 6, 7, 8 -> {
                    destinationFileSystemSessionManager?.run {
                        // For these types, the directory path is the destination session's current
                        // folder joined with the source name.
                        val path = String.format("%s/%s", this.fileSystemSession.currentPath, sourcePath)
                        this.fileSystemSession.transferDirectory(type, isOverwriteFiles, path, sftpActionsListener)
                    }
                }

                2, 3, 4 -> {
                    destinationFileSystemSessionManager?.run {
                        this.fileSystemSession.transferDirectory(type, isOverwriteFiles, destinationPath, sftpActionsListener)
                    }
                }
            }
        } else  {
             // Single files go to SftpFileTransfer with both session managers. The object is kept
             // in currentTransfer after it has been started.
             val transferFile = SftpFileTransfer(type, absoluteSourcePath, sourcePath, destinationPath, isOverwriteFiles, sourceFileSystemSessionManager, destinationFileSystemSessionManager, sftpProgressMonitor, sftpActionsListener)
             transferFile.startTransfer()
            currentTransfer = transferFile
        }
    }

    override fun transferDirectory(transferType: Int, isOverwriteFiles: Boolean, path: String, sftpActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Ensures exactly one trailing slash and no leading slash, so "/a/b" becomes the marker
        // key "a/b/".
        var actualPath = if (!path.endsWith("/")) {
            "$path/"
        } else path
        while (actualPath.startsWith("/")) actualPath = actualPath.substring(1)
        scope.launch {
            try {
                withContext(dispatcher) {
                    s3Client.putObject(s3Bucket.name, actualPath, "")
                }
                sftpActionsListener.onFileTransferred(transferType, isOverwriteFiles)
            } catch (e: RuntimeException) {
                // Any runtime failure while creating the marker is reported as error code 0.
                sftpActionsListener.onError(0)
            }
        }
    }

    override fun fetchStorageClass(
        absolutePathSrc: String,
        callback: SftpSession.StorageClassCallback
    ) {
        var actualPath = absolutePathSrc
        while(actualPath.startsWith("/")) {
            actualPath = actualPath.substring(1)
        }
        // Answered from the cached tree with no network call. A missing node or a node without an
        // object summary, such as a prefix-only folder, results in onError.
        val fileNode = fileTree.root.find(actualPath)
        val storageClass = fileNode?.summary?.storageClass
        if(storageClass != null) {
            callback.onStorageClass(StorageClass.fromValue(storageClass))
        } else {
            callback.onError()
        }
    }

    override fun changeStorageClass(
        absPath: String,
        storageClass: StorageClass,
        callback: SftpSession.StorageClassCallback,
    ) {
        scope.launch {
            var actualPath = absPath
            while(actualPath.startsWith("/")) {
                actualPath = actualPath.substring(1)
            }
            val fileNode = fileTree.root.find(actualPath)
            // When the key is not in the cached tree, neither onStorageClass nor onError is
            // called.
            if(fileNode != null) {
                try {
                    withContext(dispatcher) {
                        s3Client.changeObjectStorageClass(s3Bucket.name, actualPath, storageClass)
                    }
                    callback.onStorageClass(storageClass)
                } catch (e: Exception) {
                    callback.onError()
                }
            }
        }
    }

    override fun prepareListForDeleteAndGet(
        type: Int,
        isOverwriteFiles: Boolean,
        isDirectory: Boolean,
        absPath: String,
        initialFileSystemEntries: MutableList<FileEntry>,
        sftpActionsListener: OnLibTermiusSftpSessionActionListener
    ) {
        // Enables scanning before the walk. DeleteScanCallback receives the same list that the
        // scan fills with every entry, top-level and nested.
        transferring = true
        val list = ArrayList<FileEntry>()
        scanFolders(list, initialFileSystemEntries, DeleteScanCallback(sftpActionsListener, type, isOverwriteFiles, isDirectory, absPath, list))
    }

    override fun cancelTransferring() {
        transferring = false
    }

    private fun calculateSize(fileEntries: MutableList<FileEntry>, calculateSizeCallback: CalculateSizeCallback) {
        transferring = true
        val fileModels = ArrayList<FileEntry>()
        // FolderScanCallback is given the same list that scanFolders fills, so it can read all
        // collected entries once the scan finishes.
        scanFolders(fileModels, fileEntries, FolderScanCallback(calculateSizeCallback, fileModels))
    }

    /**
     * Walks the tree one level per call. Every entry of the current level is added to fileModels,
     * and each folder's children are listed. ListingCallback gathers the children of all those
     * folders and then calls this method again with them as the next level.
     */
    private fun scanFolders(fileModels: MutableList<FileEntry>, from: MutableList<FileEntry>, folderScanCallback: ScanFolderCallback) {
        if (!transferring) return
        val folders = ArrayList<FileEntry>()
        val internalFileModels = ArrayList<FileEntry>()

        // This local shadows the currentPath field. listChildren still reads the field, which is
        // the folder being viewed.
        var currentPath: FileEntry

        for (i in from.indices) {
            currentPath = from[i]
            if (currentPath.isDirectory) {
                fileModels.add(currentPath)
                folders.add(currentPath)
            } else {
                fileModels.add(currentPath)
            }
        }

        val foldersCount = folders.size
        // A level with no folders ends the walk. scanFinished fires only if transferring is still
        // set.
        if (foldersCount == 0) {
            if (transferring) {
                folderScanCallback.scanFinished()
            }
            return
        }

        val listCallback = ListingCallback(internalFileModels, foldersCount, fileModels, folderScanCallback)

        for (i in folders.indices) {
            currentPath = folders[i]
            listChildren(currentPath, listCallback)
        }
    }

    private fun listChildren(mainPath: FileEntry, callback: LsCallback) {
        // Builds the tree key from the viewed folder and the entry's relative path. With
        // currentPath "/a" and entry "b" it is "a/b/". At root, "/" is trimmed to empty, which
        // gives "b/".
        val requiredPath = if (!TextUtils.isEmpty(currentPath) && currentPath.startsWith("/")) {
            currentPath.substring(1)
        } else {
            currentPath
        }.run {
            if (TextUtils.isEmpty(this)) {
                this
            } else {
                "$this/"
            }
        }.let {
            "$it${mainPath.path}/"
        }

        val fileNode = fileTree.root.find(requiredPath)
        val fileModels = ArrayList<FileEntry>()

        fileNode?.children?.forEach {
            // Children keep the parent's relative path as a prefix, such as "b/c". This lets the
            // next level build "a/b/c/" from the same currentPath.
            fileModels.add(FileEntry("${mainPath.path}/${it.path}", formatEntryLine(it), it.size, it.isDirectory, 0))
        }
        // Calls success synchronously even when the node is missing, so the empty list still
        // counts toward ListingCallback's total.
        callback.lsFinishedSuccess(fileModels)
    }

    private fun buildTree(list: List<S3ObjectSummary>, callback: S3ParseCallback, knownHostsAdapter: VisibilityMode, onLsRequestFinished: MutableList<FileEntry>, path: String, onActionsListener: OnLibTermiusSftpSessionActionListener) {
        // Every listing builds a fresh tree from the full bucket, so keys deleted on the server
        // disappear from the cache.
        resetTree()
        list.forEach {
            // A key consisting only of "/" is skipped and never added to the tree.
            if (!TextUtils.equals("/", it.key)) {
                this.fileTree.add(it.key, it)
            }
        }
        callback.parseS3Finished(knownHostsAdapter, onLsRequestFinished, path, onActionsListener)
    }

    /**
     * Counts one reply per folder listed in a scan level. It starts the next level only when
     * replies equal count, and errors count too, so one failed folder does not stall the walk.
     */
    inner class ListingCallback(private val collected: MutableList<FileEntry>, private val count: Int, private val entries: MutableList<FileEntry>, private val callback: ScanFolderCallback) : LsCallback {

        private var finishedCount = 0

        override fun lsFinishedSuccess(fileModels: MutableList<FileEntry>?) {
            // Assumes a non-null list. listChildren always passes one.
            collected.addAll(fileModels!!)
            finishedCount += 1

            if (finishedCount == count) {
                scanFolders(entries, collected, callback)
            }
        }

        override fun lsFinishedError() {
            finishedCount += 1
            if (finishedCount == count) {
                scanFolders(entries, collected, callback)
            }
        }

    }
}
