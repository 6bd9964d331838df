package com.server.auditor.ssh.client.navigation

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di.DependencyContainer
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.SshBaseFragmentActivity
import com.server.auditor.ssh.client.database.models.SnippetPackageDBModel
import com.server.auditor.ssh.client.models.NavigationLong

/**
 * Snippet packages screen. Opened with the select action it lists the packages of the vault given
 * in the extras, and picking one closes it with the package's id; any other start closes it as
 * cancelled.
 */
class SnippetPackagesActivity : SshBaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (intent.action != ACTION_SELECT_PACKAGE) {
            setResult(RESULT_CANCELED)
            finish()
            return
        }
        setContentView(R.layout.snippet_packages_activity)
        val vaultId = readVaultId()
        val packages = DependencyContainer.getInstance().snippetPackageDbAdapter.itemListWhichNotDeleted
            .filter { it.encryptedWith == vaultId }
            .sortedBy { it.label?.lowercase() }
        requireViewById<TextView>(R.id.snippet_packages_empty).visibility =
            if (packages.isEmpty()) android.view.View.VISIBLE else android.view.View.GONE
        requireViewById<RecyclerView>(R.id.snippet_packages_list).apply {
            layoutManager = LinearLayoutManager(this@SnippetPackagesActivity)
            adapter = PackagesAdapter(packages)
        }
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

    private fun onPackagePicked(snippetPackage: SnippetPackageDBModel) {
        setResult(RESULT_PACKAGE_SELECTED, Intent().putExtra(EXTRA_PACKAGE_ID, snippetPackage.idInDatabase))
        finish()
    }

    private inner class PackagesAdapter(
        private val packages: List<SnippetPackageDBModel>
    ) : RecyclerView.Adapter<PackagesAdapter.PackageViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.snippet_package_pick_item, parent, false) as TextView
            return PackageViewHolder(view)
        }

        override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
            val snippetPackage = packages[position]
            holder.view.text = snippetPackage.label
            holder.view.setOnClickListener { onPackagePicked(snippetPackage) }
        }

        override fun getItemCount(): Int = packages.size

        inner class PackageViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
    }

    private companion object {
        const val ACTION_SELECT_PACKAGE = "actionSelectPackage"
        const val EXTRA_VAULT = "bundle_vault_encrypted_with"
        const val EXTRA_PACKAGE_ID = "extraPackageIdKey"
        const val RESULT_PACKAGE_SELECTED = 5463
    }
}
