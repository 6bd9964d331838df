/*
 * Shows a multi-key's label, editable or read-only depending on the edit permission, and lists
 * every team user's devices with the state of each device's public key. onViewCreated shows the
 * loading views and asks publicKeysLoader for the keys. The answer arrives through
 * onPublicKeysLoaded or onPublicKeysRequestFailed. A loaded result is flattened into a list of
 * PublicKeyItem rows for PublicKeysAdapter, and the export buttons are switched on; they pass that
 * same result to snippetExporter, whose callbacks show Snackbars. Saving passes the label text and
 * canSave to fullSyncTrigger, and each of its callbacks pops the back stack. setMultiKey must be
 * called before the view is created, because onViewCreated reads the lateinit multiKey.
 */
package app.multikey.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.app.TermiusStorage
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKey
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyDevice
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeyUser
import com.server.auditor.ssh.client.synchronization.api.models.user.TeamPublicKeysByDevices
import analytics.Analytics
import app.base.BaseToolbarFragment
import app.binding.DeviceItemBinding
import app.binding.FragmentEditPublicKeysBinding
import app.binding.UserItemBinding
import contracts.ProxyEditorContract
import app.history.ErrorMessage
import app.history.SnippetExporter
import keys.MultiKeyItem as MultiKey
import app.sync3.MultiKeyDBRepository
import app.sync3.TeamPublicKeysRepository
import team.member.FullSyncTrigger
import app.util.DateTimeUtils
import app.util.ThemeUtils
import app.di.DependencyContainer
import app.di.ServiceLocator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.ExceptionLogger
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Receives callbacks from three helpers it creates itself: the key loader (ErrorMessage), the sync
 * trigger (FullSyncTrigger) and the snippet exporter (SnippetExporter). It also serves as the
 * ProxyEditorContract screen whose saveMultiKey the toolbar save action uses.
 */
class EditPublicKeysFragment :
    BaseToolbarFragment(),
    ProxyEditorContract,
    ErrorMessage.Callback,
    FullSyncTrigger.FullSyncCallback,
    SnippetExporter.Callback {

    /**
     * Non-null only between onCreateView and onDestroyView; every view access goes through
     * getBinding, which throws outside that window.
     */
    private var binding: FragmentEditPublicKeysBinding? = null
    /**
     * Set from outside through setMultiKey; reading it before that throws
     * UninitializedPropertyAccessException, so the fragment cannot reach onViewCreated without it.
     */
    private lateinit var multiKey: MultiKey
    /**
     * Read once in onCreate and used three ways: it sets the save menu item's visibility, picks
     * the editable or read-only label layout, and is passed to fullSyncTrigger on save.
     */
    private var canSave: Boolean = false
    private lateinit var publicKeysAdapter: PublicKeysAdapter

    /**
     * Built with this fragment as callback, so loadPublicKeys reports back through
     * onPublicKeysLoaded or onPublicKeysRequestFailed; the repository is given the IO dispatcher
     * for its work.
     */
    private val publicKeysLoader: ErrorMessage = ErrorMessage(
        loader = TeamPublicKeysRepository(
            ServiceLocator.primarySyncClientFactory,
            Dispatchers.IO
        ),
        callback = this
    )

    /**
     * Decides on save whether a full sync runs and answers through onFullSyncStarted or
     * onFullSyncSkipped; both answers close the screen.
     */
    private val fullSyncTrigger: FullSyncTrigger = FullSyncTrigger(
        multiKeyDBRepository = MultiKeyDBRepository(
            multiKeyDbAdapter = DependencyContainer.getInstance().multiKeyDBAdapter,
            multiKeyApiAdapter = DependencyContainer.getInstance().multiKeyApiAdapter
        ),
        avoAnalytics = Analytics.getInstance(),
        syncServiceHelper = DependencyContainer.getInstance().syncServiceHelper,
        ioDispatcher = Dispatchers.IO,
        callback = this
    )

    /**
     * Performs both exports and reports snippet results through onSnippetCreated and
     * onSnippetUpdated.
     */
    private val snippetExporter: SnippetExporter = SnippetExporter(
        databaseRepository = DependencyContainer.getInstance().getSnippetApiAdapter(),
        analyticsWrapper = Analytics.getInstance(),
        callback = this
    )

    override fun getTitleResId(): Int = R.string.multikey_edit_screen_title
    override fun isSelectionEnabled(): Boolean = false

    /**
     * Sends the label as currently typed, or an empty string when the field has no text, together
     * with multiKey.id; canSave goes along so the trigger can take the permission into account.
     */
    override fun saveMultiKey() {
        lifecycleScope.launchWhenStarted {
            val revision = getBinding().labelEditText.text?.toString().orEmpty()
            fullSyncTrigger.startSyncIfNeeded(multiKey.id, revision, canSave)
        }
    }

    /**
     * Skipping and starting a sync have the same visible outcome: leave this screen once the
     * fragment is at least started.
     */
    override fun onFullSyncSkipped() {
        lifecycleScope.launchWhenStarted {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onFullSyncStarted() {
        lifecycleScope.launchWhenStarted {
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    override fun onSelectionCleared() {}

    /**
     * Must run before the fragment's view is created; see the multiKey field.
     */
    fun setMultiKey(multiKey: MultiKey) {
        this.multiKey = multiKey
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Fixed for the fragment's lifetime, so the menu and the label layout built later always
        // agree.
        canSave = TermiusStorage.getInstance().isEditAllowed()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val saveItem = menu.findItem(R.id.save)
        // Without edit permission the save action stays hidden, and the label is shown read-only
        // in onViewCreated.
        saveItem.isVisible = canSave
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        binding = FragmentEditPublicKeysBinding.inflate(inflater, container, false)
        return wrapContentView(getBinding().root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The multi-key's title is shown either in the edit field, which saveMultiKey reads back
        // later, or in the read-only text view.
        val revision = multiKey.title
        if (canSave) {
            getBinding().labelEditLayout.visibility = View.VISIBLE
            getBinding().labelReadOnlyLayout.visibility = View.GONE
            getBinding().labelEditText.setText(revision)
        } else {
            getBinding().labelEditLayout.visibility = View.GONE
            getBinding().labelReadOnlyLayout.visibility = View.VISIBLE
            getBinding().labelTextView.text = revision
        }

        // A fresh adapter each time the view is created; it starts empty and is filled only when
        // the load callback arrives.
        publicKeysAdapter = PublicKeysAdapter()
        getBinding().publicKeysList.adapter = publicKeysAdapter
        getBinding().publicKeysList.layoutManager = LinearLayoutManager(context)
        getBinding().publicKeysList.itemAnimator = DefaultItemAnimator()
        // Uses plain launch, not launchWhenStarted, so the loading views are shown and the request
        // starts right away once the view exists.
        lifecycleScope.launch {
            getBinding().loadingProgress.visibility = View.VISIBLE
            getBinding().loadingText.visibility = View.VISIBLE
            publicKeysLoader.loadPublicKeys()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * Throws IllegalStateException when called while no view exists, for example from a callback
     * that outlives the view.
     */
    private fun getBinding(): FragmentEditPublicKeysBinding {
        return binding ?: throw IllegalStateException()
    }

    /**
     * Hides the loading views and renders the rows. It then looks up, on the IO dispatcher, a
     * stored snippet whose label matches the export snippet name. If such a snippet exists, the
     * button reads as an update instead of a create. Both click listeners capture this result, so
     * an export always uses the keys loaded most recently.
     */
    override fun onPublicKeysLoaded(result: TeamPublicKeysByDevices) {
        lifecycleScope.launchWhenStarted {
            getBinding().loadingProgress.visibility = View.GONE
            getBinding().loadingText.visibility = View.GONE

            showPublicKeys(result)
            val snippet = withContext(Dispatchers.IO) {
                DependencyContainer.getInstance().snippetDBAdapter
                    .getDBItemByLabel(getString(R.string.multikey_edit_public_keys_exporting_snippet_name))
            }
            if (snippet != null) {
                getBinding().exportSnippetButton.setText(R.string.multikey_edit_public_keys_update_exporting_snippet)
            }

            getBinding().exportSnippetButton.setOnClickListener {
                exportSnippetFor(result)
            }

            getBinding().exportKeysButton.setOnClickListener {
                exportKeysFor(result)
            }

            getBinding().exportKeysButton.visibility = View.VISIBLE
            getBinding().exportSnippetButton.visibility = View.VISIBLE
        }
    }

    /**
     * Logs the failure, hides the loading views, shows the error layout and hides both export
     * buttons so nothing can be exported without data.
     */
    override fun onPublicKeysRequestFailed() {
        ExceptionLogger.log("Request public keys finished with the error.")
        lifecycleScope.launchWhenStarted {
            getBinding().loadingProgress.visibility = View.GONE
            getBinding().loadingText.visibility = View.GONE

            getBinding().errorLayout.visibility = View.VISIBLE
            getBinding().exportKeysButton.visibility = View.GONE
            getBinding().exportSnippetButton.visibility = View.GONE
        }
    }

    /**
     * Puts the text on the clipboard with an empty clip label and confirms with a short Snackbar;
     * if the clipboard service is null, only the Snackbar appears.
     */
    override fun onCopyToBuffer(bufferToCopy: CharSequence) {
        lifecycleScope.launchWhenStarted {
            val clipboard = requireContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", bufferToCopy)
            clipboard?.setPrimaryClip(clip)
            showCopiedMessage()
        }
    }

    private fun showCopiedMessage() {
        Snackbar.make(getBinding().contentContainer, R.string.multikey_edit_public_keys_copied_to_buffer, Snackbar.LENGTH_SHORT).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.palette_white))
            setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.palette_dark_grey_5))
        }.show()
    }

    /**
     * Rebuilds the list from scratch: a header row, then the rows of each user in order, then the
     * footer row. Because the whole list changes, notifyDataSetChanged is used instead of per-item
     * notifications.
     */
    private fun showPublicKeys(devices: TeamPublicKeysByDevices) {
        val users = devices.users
        val allDevices = devices.devices
        val allPublicKeys = devices.publicKey
        publicKeysAdapter.items.clear()
        publicKeysAdapter.items.add(HeaderItem)
        populateUserItems(users, allDevices, allPublicKeys)
        publicKeysAdapter.items.add(PublicKeysFooterItem)
        publicKeysAdapter.notifyDataSetChanged()
        getBinding().publicKeysList.visibility = View.VISIBLE
    }

    /**
     * For each user, devices are matched by userId and keys by those devices' ids. The progress
     * value counts only keys whose publicKey is set. Example: a user with 3 devices, two of which
     * have a publicKey, gives UserHeader(name, 3, 2), which the adapter draws as about 67%
     * progress.
     */
    private fun populateUserItems(
        users: List<TeamPublicKeyUser>,
        devices: List<TeamPublicKeyDevice>,
        publicKeys: List<TeamPublicKey>
    ) {
        val currentUserName = TermiusStorage.getInstance().apiKey?.username.orEmpty()
        for ((userIndex, user) in users.withIndex()) {
            val userDevices = devices.filter { it.userId == user.id }
            val userDeviceIds = userDevices.map { it.id }
            val userPublicKeys = publicKeys.filter { userDeviceIds.contains(it.deviceId) }
            val usersKeysProgress = userPublicKeys.count { it.publicKey != null }

            // The current account is recognised by comparing the user's email with the stored API
            // key's username, and gets the "me" formatted string.
            val userName = when (user.email) {
                currentUserName -> getString(R.string.multikey_edit_public_keys_username_me, user.email)
                else -> user.email!!
            }

            publicKeysAdapter.items.add(UserHeader(userName, userDevices.size, usersKeysProgress))

            if (userDevices.isNotEmpty()) {
                publicKeysAdapter.items.add(DeviceDividerItem)
                publicKeysAdapter.items.add(DeviceDividerItem)
            }

            // Each device yields one UserDevice row with a date text and a status that decides its
            // colour in bindDeviceItem.
            for (device in userDevices.withIndex()) {
                val deviceKey = userPublicKeys.firstOrNull { it.deviceId == device.value.id }
                // Shows the pending text when a device has no key or the key has no publicKey.
                // Shows an empty string when generatedAt is missing or cannot be parsed. Otherwise
                // shows the parsed time, formatted in UTC.
                val dateStatus = when {
                    deviceKey?.publicKey == null -> getString(R.string.multikey_edit_public_keys_pending_status)
                    deviceKey.generatedAt == null -> ""
                    else -> {
                        when (val date = DateTimeUtils.parseIsoUtc(deviceKey.generatedAt)) {
                            null -> ""
                            else -> {
                                // The formatter is shared through the companion object, so its
                                // time zone is set to UTC right before each format call.
                                DATE_FORMATTER.timeZone = TimeZone.getTimeZone("UTC")
                                DATE_FORMATTER.format(date)
                            }
                        }
                    }
                }

                // -1 marks a device whose public key is still pending
                val status = when (deviceKey?.publicKey == null) {
                    true -> -1
                    false -> 0
                }
                // Status 0 means the device's key has a publicKey; -1 means it is still pending.
                publicKeysAdapter.items.add(UserDevice(device.value.name, dateStatus, status))
                // Dividers go only between devices, never after the last one: 3 devices give 2
                // dividers here.
                if (device.index < userDevices.size - 1) {
                    publicKeysAdapter.items.add(DeviceDividerItem)
                }
            }

            // Every user group ends with a footer row, even when the user has no devices.
            publicKeysAdapter.items.add(UserFooterItem)

            // As with devices, user dividers go only between users, so the last group is followed
            // directly by the list footer.
            if (userIndex < (users.size - 1)) {
                publicKeysAdapter.items.add(UserDividerItem)
            }
        }
    }

    private fun exportKeysFor(devices: TeamPublicKeysByDevices) {
        lifecycleScope.launchWhenStarted {
            snippetExporter.exportPublicKeys(devices)
        }
    }

    /**
     * The snippet label comes from the same string resource that onPublicKeysLoaded uses for its
     * lookup, so after an export the button text matches what is stored.
     */
    private fun exportSnippetFor(devices: TeamPublicKeysByDevices) {
        lifecycleScope.launchWhenStarted {
            val fileName = getString(R.string.multikey_script_export_key)
            val snippetLabel = getString(R.string.multikey_edit_public_keys_exporting_snippet_name)
            snippetExporter.exportSnippet(fileName, snippetLabel, devices)
        }
    }

    /**
     * After the first creation the button switches to its update text, the same state
     * onPublicKeysLoaded would set on the next load.
     */
    override fun onSnippetCreated() {
        lifecycleScope.launchWhenStarted {
            val message = getString(R.string.multikey_edit_public_keys_exporting_snippet_created)
            showMessage(message)
            getBinding().exportSnippetButton.setText(R.string.multikey_edit_public_keys_update_exporting_snippet)
        }
    }

    override fun onSnippetUpdated() {
        lifecycleScope.launchWhenStarted {
            val message = getString(R.string.multikey_edit_public_keys_exporting_snippet_updated)
            showMessage(message)
        }
    }

    /**
     * Long-duration version of showCopiedMessage with the same white-on-dark-grey styling, used
     * for the export results.
     */
    private fun showMessage(message: String) {
        Snackbar.make(getBinding().contentContainer, message, Snackbar.LENGTH_LONG).apply {
            setTextColor(ContextCompat.getColor(requireContext(), R.color.palette_white))
            setBackgroundTint(ContextCompat.getColor(requireContext(), R.color.palette_dark_grey_5))
        }.show()
    }

    /**
     * Renders the flat PublicKeyItem list that showPublicKeys builds. Each row's viewType chooses
     * the layout, and only user and device rows receive data when bound.
     */
    private class PublicKeysAdapter : RecyclerView.Adapter<PlainViewHolder>() {
        val items = ArrayList<PublicKeyItem>()

        init {
            // Stable ids come from getItemId below. Each id is the item's position in the
            // list.
            setHasStableIds(true)
        }

        /**
         * Any view type outside the known constants falls back to the divider layout instead of
         * failing.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlainViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return when (viewType) {
                ITEM_TYPE_HEADER -> PlainViewHolder(
                    inflater.inflate(R.layout.public_key_list_header, parent, false)
                )
                ITEM_TYPE_USER_DIVIDER -> PlainViewHolder(
                    inflater.inflate(R.layout.public_key_list_divider, parent, false)
                )
                ITEM_TYPE_USER_DEFAULT -> UserViewHolder(UserItemBinding.inflate(inflater, parent, false))
                ITEM_TYPE_USER_DEVICE -> DeviceViewHolder(DeviceItemBinding.inflate(inflater, parent, false))
                ITEM_TYPE_DEVICE_DIVIDER -> PlainViewHolder(
                    inflater.inflate(R.layout.public_key_list_user_divider, parent, false)
                )
                ITEM_TYPE_USER_FOOTER -> PlainViewHolder(
                    inflater.inflate(R.layout.public_key_list_user_footer, parent, false)
                )
                ITEM_TYPE_PUBLIC_KEYS_FOOTER -> PlainViewHolder(
                    inflater.inflate(R.layout.public_key_list_footer, parent, false)
                )
                else -> PlainViewHolder(
                    inflater.inflate(R.layout.public_key_list_divider, parent, false)
                )
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Returns -1 for a position outside the list instead of throwing.
         */
        override fun getItemId(position: Int): Long = try {
            items[position].let { position.toLong() }
        } catch (ex: IndexOutOfBoundsException) {
            -1L
        }

        /**
         * Types come straight from each item, so the constants in the companion object are the
         * only values onCreateViewHolder has to handle.
         */
        override fun getItemViewType(position: Int): Int = items[position].viewType

        override fun onBindViewHolder(holder: PlainViewHolder, position: Int) = bindItem(holder, position)

        /**
         * Binds data only when holder and item types match; header, footer and divider rows are
         * static layouts and need no binding.
         */
        fun bindItem(holder: PlainViewHolder, position: Int) {
            val item = items[position]
            when {
                holder is UserViewHolder && item is UserHeader ->
                    bindUserHeader(holder, item)
                holder is DeviceViewHolder && item is UserDevice ->
                    bindDeviceItem(holder, item)
            }
        }

        /**
         * Progress is status divided by deviceCount, for example 2 of 4 devices gives 0.5. A user
         * with no devices gets 0 instead of a division by zero. When every device has a publicKey,
         * the bar is replaced by the completed icon; with zero devices the bar stays visible at 0.
         */
        private fun bindUserHeader(holder: UserViewHolder, item: UserHeader) {
            holder.binding.userName.text = item.name
            holder.binding.deviceCount.text = item.deviceCount.toString()
            holder.binding.keysProgress.setLinearProgress(true)
            val progress = if (item.deviceCount > 0)
                calculateProgress(item.deviceCount.toFloat(), item.status.toFloat())
            else
                0f
            holder.binding.keysProgress.setInstantProgress(progress)
            when {
                item.deviceCount != 0 && item.deviceCount == item.status -> {
                    holder.binding.keysProgress.visibility = View.GONE
                    holder.binding.completedIcon.visibility = View.VISIBLE
                }
                else -> {
                    holder.binding.keysProgress.visibility = View.VISIBLE
                    holder.binding.completedIcon.visibility = View.GONE
                }
            }
        }

        /**
         * Both colours are set explicitly in every branch because recycled holders would otherwise
         * keep the colour of a previous row.
         */
        private fun bindDeviceItem(holder: DeviceViewHolder, item: UserDevice) {
            holder.binding.deviceName.text = item.name
            holder.binding.deviceDate.text = item.date
            when (item.status) {
                -1 -> {
                    val pendingColor = ThemeUtils.resolveThemeColor(holder.itemView.context,
                        R.attr.public_keys_list_user_device_pending_color)
                    holder.binding.deviceName.setTextColor(pendingColor)
                    holder.binding.deviceDate.setTextColor(pendingColor)
                }
                else -> {
                    val activeColor = ThemeUtils.resolveThemeColor(holder.itemView.context,
                        R.attr.public_keys_list_user_device_active_color)
                    holder.binding.deviceName.setTextColor(activeColor)
                    holder.binding.deviceDate.setTextColor(activeColor)
                }
            }
        }

        /**
         * The caller guarantees total is above zero, so the result lies between 0 and 1.
         */
        private fun calculateProgress(total: Float, done: Float) = done / total
    }

    /**
     * Base type for every holder, so one adapter can return static and data-bound rows alike.
     */
    open class PlainViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class UserViewHolder(val binding: UserItemBinding) : PlainViewHolder(binding.root)
    class DeviceViewHolder(val binding: DeviceItemBinding) : PlainViewHolder(binding.root)

    /**
     * viewType links each row to its layout through getItemViewType.
     */
    private abstract class PublicKeyItem(val viewType: Int) {
        val createdAt: Long = System.currentTimeMillis()
    }

    /**
     * Singleton rows may appear many times in the list; since ids are positions, repeated
     * instances do not collide.
     */
    private object HeaderItem : PublicKeyItem(ITEM_TYPE_HEADER)
    private object PublicKeysFooterItem : PublicKeyItem(ITEM_TYPE_PUBLIC_KEYS_FOOTER)
    /**
     * status holds the number of the user's devices whose key has a publicKey, compared against
     * deviceCount when bound.
     */
    private data class UserHeader(
        val name: String,
        val deviceCount: Int,
        val status: Int
    ) : PublicKeyItem(ITEM_TYPE_USER_DEFAULT)
    /**
     * status is -1 for a pending key and 0 otherwise; date is already formatted text and may be
     * empty.
     */
    private data class UserDevice(
        val name: String,
        val date: String,
        val status: Int
    ) : PublicKeyItem(ITEM_TYPE_USER_DEVICE)
    private object UserDividerItem : PublicKeyItem(ITEM_TYPE_USER_DIVIDER)
    private object DeviceDividerItem : PublicKeyItem(ITEM_TYPE_DEVICE_DIVIDER)
    private object UserFooterItem : PublicKeyItem(ITEM_TYPE_USER_FOOTER)

    /**
     * View type ids shared by the item classes and onCreateViewHolder; each one selects a single
     * layout.
     */
    companion object {
        private const val ITEM_TYPE_HEADER = 0
        private const val ITEM_TYPE_USER_DIVIDER = 1
        private const val ITEM_TYPE_USER_DEFAULT = 2
        private const val ITEM_TYPE_USER_DEVICE = 3
        private const val ITEM_TYPE_DEVICE_DIVIDER = 4
        private const val ITEM_TYPE_USER_FOOTER = 5
        private const val ITEM_TYPE_PUBLIC_KEYS_FOOTER = 6

        /**
         * Uses English month abbreviations whatever the device locale. Three y letters still print
         * the full year, because SimpleDateFormat only shortens the year when exactly two are
         * used.
         */
        private val DATE_FORMATTER = SimpleDateFormat("MMM dd, yyy", Locale.ENGLISH)
    }
}
