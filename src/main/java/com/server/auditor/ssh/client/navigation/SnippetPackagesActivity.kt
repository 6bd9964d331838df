/*
 * Lists snippet packages for picking and returns the chosen package's id to the caller. After
 * onCreate checks the action, loadPackages fills the adapter's rows with a create row followed by
 * the vault's packages and their snippet counts. A tap on the create row launches the package
 * editor, and onPackageEditorResult checks what it returns. A tap on a package row, or a saved new
 * package, ends in onPackagePicked, which sets result 5463 with the id.
 */
package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.DependencyContainer
import app.hosts.DragCallbacks
import app.hosts.StateChangeListener
import app.listitems.CreatePackageContainer
import app.listitems.ListItem
import app.listitems.PackageContainer
import app.snippet.picker.SnippetListAdapter
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.models.NavigationLong
import com.server.auditor.ssh.client.models.PackageItem

/**
 * Snippet packages screen. Opened with the select action it lists the packages of the vault given
 * in the extras under a row that starts a new package, and picking one, or saving a new one, closes
 * it with the package's id; any other start closes it as cancelled.
 */
class SnippetPackagesActivity : SshBaseFragmentActivity() {

    /**
     * The adapter holds this same list, so loadPackages rebuilds it in place rather than replacing
     * it.
     */
    private val items = ArrayList<ListItem>()
    /**
     * Kept in the same order as the package rows, which start at position 1 after the create row.
     */
    private val packages = ArrayList<SnippetPackageDBModel>()
    private val adapter = SnippetListAdapter(items, PackageRowCallbacks())

    /**
     * The package editor answers 178 with the saved package's id.
     */
    private val packageEditorLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ::onPackageEditorResult)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any other action returns before the layout is set, so no list is built.
        if (intent.action != ACTION_SELECT_PACKAGE) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        setContentView(R.layout.snippet_packages_activity)
        requireViewById<RecyclerView>(R.id.snippet_packages_list).apply {
            layoutManager = LinearLayoutManager(this@SnippetPackagesActivity)
            adapter = this@SnippetPackagesActivity.adapter
        }
        loadPackages()
    }

    private fun loadPackages() {
        val vaultId = readVaultId()
        val container = DependencyContainer.getInstance()
        // Counts live snippets per package id, and mapNotNull drops snippets without a package.
        // For snippets in packages 3, 3 and 7 plus one with none, the result is {3: 2, 7: 1}.
        val snippetCounts = container.snippetDBAdapter.itemListWhichNotDeleted
            .mapNotNull { it.packageId }
            .groupingBy { it }
            .eachCount()
        packages.clear()
        // Keeps packages whose encryptedWith equals the vault id, sorted by lowercased label with
        // null labels first. Without the vault extra the id is null, so only packages whose
        // encryptedWith is also null remain, if there are any.
        packages.addAll(container.snippetPackageDbAdapter.itemListWhichNotDeleted
            .filter { it.encryptedWith == vaultId }
            .sortedBy { it.label?.lowercase() })
        items.clear()
        // The create row is always first, so a package's row sits one position after its index in
        // packages.
        items.add(CreatePackageContainer())
        // A package with no live snippets is absent from the counts and shows 0.
        packages.mapTo(items) { PackageContainer(PackageItem(it, snippetCounts[it.idInDatabase] ?: 0)) }
        adapter.notifyDataSetChanged()
        // The empty message shows when no package matched, even though the create row is still
        // listed.
        requireViewById<TextView>(R.id.snippet_packages_empty).visibility =
            if (packages.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
    }

    private fun readVaultId(): Long? {
        val vault: NavigationLong? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(EXTRA_VAULT, NavigationLong::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra(EXTRA_VAULT)
        }
        return vault?.value
    }

    private fun onPackagePicked(packageId: Long) {
        setResult(RESULT_PACKAGE_SELECTED, Intent().putExtra(EXTRA_PACKAGE_ID, packageId))
        finish()
    }

    private fun openPackageEditor() {
        packageEditorLauncher.launch(
            Intent(this, FragmentNavigationContainerActivity::class.java)
                .setAction("snippetPackageEditorFlow")
                .putExtras(SnippetPackageEditorScreenArgs.Builder().build().toBundle())
        )
    }

    private fun onPackageEditorResult(result: ActivityResult) {
        // A result with no data, or with no id extra, gives -1.
        val packageId = result.data?.getLongExtra("savedPackageIdKey", -1L) ?: -1L
        // Only code 178 with a real id picks the package. A cancelled or failed edit leaves this
        // screen open on the list loaded in onCreate.
        if (result.resultCode == 178 && packageId != -1L) {
            onPackagePicked(packageId)
        }
    }

    /**
     * A tap on the first row starts a new package; a tap on a package picks it.
     */
    private inner class PackageRowCallbacks : DragCallbacks {
        override fun onDragStateChanged(position: Int, stateChangeListener: StateChangeListener) {
            // getOrNull turns a position outside the list into null, and that case does nothing.
            when (val item = items.getOrNull(position)) {
                is CreatePackageContainer -> openPackageEditor()
                is PackageContainer -> onPackagePicked(item.packageItem.id)
                else -> Unit
            }
        }

        override fun onDropAllowed(position: Int, stateChangeListener: StateChangeListener): Boolean = false

        override fun onDragLocation(position: Int, point: Point, stateChangeListener: StateChangeListener): Boolean = false
    }

    private companion object {
        const val ACTION_SELECT_PACKAGE = "actionSelectPackage"
        const val EXTRA_VAULT = "bundle_vault_encrypted_with"
        const val EXTRA_PACKAGE_ID = "extraPackageIdKey"
        const val RESULT_PACKAGE_SELECTED = 5463
    }
}
