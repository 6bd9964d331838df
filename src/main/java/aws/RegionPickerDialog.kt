package aws

import android.content.Context
import com.amazonaws.regions.Regions
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.server.auditor.ssh.client.R

/**
 * Offers the regions the storage SDK knows, by name, and hands the picked one to the listener.
 */
class RegionPickerDialog(private val context: Context, private val listener: RegionListener) {

    fun show() {
        val names = Regions.values().map { it.getName() }.toTypedArray()
        MaterialAlertDialogBuilder(context)
            .setTitle(R.string.choose_region)
            .setItems(names) { dialog, which ->
                listener.onRegionSelected(names[which])
                dialog.dismiss()
            }
            .show()
    }
}
