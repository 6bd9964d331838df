package s3

import com.amazonaws.services.s3.model.S3ObjectSummary

/**
 * The folders and files of a bucket, made from its object keys: "a/b.txt" is the file b.txt in
 * the folder a, and a key ending in "/" is a folder of its own (an empty one, made as a folder).
 */
class FileTree {

    val root = FileNode("", true)

    /**
     * Whether any object was added since the tree was made.
     */
    fun isLoaded(): Boolean = root.children.isNotEmpty()

    fun add(key: String, summary: S3ObjectSummary) {
        val names = key.split("/").filter { it.isNotEmpty() }
        if (names.isEmpty()) {
            return
        }
        var node = root
        names.forEachIndexed { index, name ->
            node = node.child(name, index < names.lastIndex || key.endsWith("/"))
            node.addContent(summary)
        }
        node.summary = summary
    }
}

/**
 * A folder or file of a FileTree, named by its last path part. A file has its object's summary; a
 * folder has the one of the key that made it, if any, and the size of all its files and the date
 * of the latest of them.
 */
class FileNode(val path: String, val isDirectory: Boolean) {

    private val childNodes = sortedMapOf<String, FileNode>()

    var summary: S3ObjectSummary? = null
    var size: Long = 0
        private set
    var date: java.util.Date? = null
        private set

    val children: Collection<FileNode>
        get() = childNodes.values

    /**
     * The node at the path below this one, such as "a/" or "a/b.txt"; this one for "".
     */
    fun find(path: String): FileNode? {
        var node: FileNode? = this
        for (name in path.split("/").filter { it.isNotEmpty() }) {
            node = node?.childNodes?.get(name)
        }
        return node
    }

    internal fun child(name: String, isDirectory: Boolean): FileNode =
        childNodes.getOrPut(name) { FileNode(name, isDirectory) }

    internal fun addContent(summary: S3ObjectSummary) {
        if (!summary.key.endsWith("/")) {
            size += summary.size
        }
        if (date == null || summary.lastModified?.after(date) == true) {
            date = summary.lastModified
        }
    }
}
