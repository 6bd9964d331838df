/*
 * Shows the tags as a checkable list in which a set of picked tag ids, seeded from the arguments,
 * decides each row's check mark. Setup runs in close(): it wires the list and the add and done
 * buttons, then asks the presenter to load tags, which come back through showTags or
 * showFilteredTags. Taps, long presses and the add button go to the presenter. The presenter calls
 * back updateTag to flip a pick, showLoading or showTagEdit to open the name dialog, showTagCount
 * to set the dialog's error, and showEmptyTags to close it. Done filters the shown tags by the
 * picked ids and hands them to the callback before popping the screen.
 */
package com.server.auditor.ssh.client.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.onboarding.screens.ToolbarController
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TagsView
import com.server.auditor.ssh.client.database.models.TagDBModel
import com.server.auditor.ssh.client.presenters.TagsManagerScreenPresenter
import contracts.ProxyEditorContract
import moxy.MvpAppCompatFragment
import moxy.ktx.moxyPresenter

/**
 * Lists the tags to pick for a host: a tap picks or drops a tag, a long press renames it, the add
 * button creates one, and Done hands the picked tags to the listener and goes back.
 */
class TagsManagerFragment : MvpAppCompatFragment(), TagsView, ProxyEditorContract {

    private val presenter by moxyPresenter { TagsManagerScreenPresenter() }
    private val adapter = TagsAdapter()
    /**
     * This set is the only record of picks, and rows read it when they are bound. Being a set, it
     * counts each id once.
     */
    private val selectedTagIds = mutableSetOf<Long>()
    private var onTagsSelected: ((List<TagDBModel>) -> Unit)? = null
    private var addButton: View? = null
    private var tagDialog: AlertDialog? = null
    private var tagNameLayout: TextInputLayout? = null

    fun setOnTagsSelectedListener(listener: (List<TagDBModel>) -> Unit) {
        onTagsSelected = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Seeds the picks from the arguments once, in onCreate, so they are not reset when the
        // view is recreated. A missing array leaves the set empty.
        requireArguments().getLongArray(KEY_SELECTED_TAG_IDS)?.let { selectedTagIds.addAll(it.toList()) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.tags_manager, container, false)

    override fun onDestroyView() {
        // Closes any open name dialog so it does not outlive the view, and clears the view-bound
        // references.
        tagDialog?.dismiss()
        tagDialog = null
        addButton = null
        super.onDestroyView()
    }

    override fun getTitleResId(): Int = R.string.tags_title

    override fun close() {
        // Takes the hub's bottom bar over with nothing to show, so it hides on this screen.
        ToolbarController().attach(requireActivity())
        val view = requireView()
        view.findViewById<RecyclerView>(R.id.tags_list)!!.let {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = adapter
        }
        // The add button calls presenter.showNoTags, and the presenter, not this fragment, decides
        // whether a dialog follows.
        addButton = view.findViewById<View>(R.id.tags_add_button)!!.apply { setOnClickListener { presenter.showNoTags() } }
        view.findViewById<View>(R.id.tags_done_button)!!.setOnClickListener {
            // Only picked tags among those currently shown are handed over. For example, with
            // picks {1, 4} and tags 1, 2 and 3 listed, only tag 1 goes to the callback and id 4 is
            // dropped.
            onTagsSelected?.invoke(adapter.tags.filter { it.idInDatabase in selectedTagIds })
            parentFragmentManager.popBackStack()
        }
        presenter.loadTags()
    }

    override fun showTags(tags: List<TagDBModel>) {
        // Copies the list, so later changes to the presenter's list cannot alter the rows without
        // a notify.
        adapter.tags = tags.toList()
        adapter.notifyDataSetChanged()
    }

    override fun showLoading() {
        // The current rows go along with the name, so the presenter sees what is already listed.
        showTagDialog(R.string.tag_new_title, null) { name -> presenter.addTag(name, adapter.tags) }
    }

    override fun showTagEdit(tagDBModel: TagDBModel) {
        // The tag being renamed is left out of the list by reference (!==), so only the other tags
        // go to the presenter with the new name.
        showTagDialog(R.string.tag_rename_title, tagDBModel.title) { name ->
            presenter.renameTag(name, adapter.tags.filter { it !== tagDBModel }, tagDBModel)
        }
    }

    override fun showEmptyTags() {
        // Closes and forgets the name dialog; calling this with no dialog open does nothing.
        tagDialog?.dismiss()
        tagDialog = null
    }

    override fun showFilteredTags(filteredTags: List<TagDBModel>) = showTags(filteredTags)

    override fun removeTag(tagDBModel: TagDBModel) {
        // Redraws all rows without changing adapter.tags; the list itself changes only through
        // showTags.
        adapter.notifyDataSetChanged()
    }

    override fun updateTag(tagDBModel: TagDBModel, position: Int) {
        // Toggles the pick: add returns false when the id is already present, and the id is then
        // removed. For example, with picks {2}, tapping tag 2 fails the add and the remove leaves
        // {}; tapping tag 5 instead makes the picks {2, 5}.
        if (!selectedTagIds.add(tagDBModel.idInDatabase)) {
            selectedTagIds.remove(tagDBModel.idInDatabase)
        }
        // Redraws only the tapped row, which rebinds its check mark from the set.
        adapter.notifyItemChanged(position)
    }

    override fun showTagCount(count: Int) {
        // count is used as a string resource id, so it must be one. The message appears under the
        // dialog's input field.
        tagNameLayout?.error = getString(count)
    }

    override fun setSearchEnabled(isEnabled: Boolean) {
        // GONE also frees the button's space in the layout.
        addButton?.visibility = if (isEnabled) View.VISIBLE else View.GONE
    }

    override fun hideLoading() {
        // A plain message dialog whose OK button only closes it.
        MaterialAlertDialogBuilder(requireContext())
            .setMessage(R.string.tag_no_permission)
            .setPositiveButton(android.R.string.ok, null)
            .show()
    }

    /**
     * The dialog stays open after Save until the presenter accepts the name and dismisses it.
     */
    private fun showTagDialog(titleResId: Int, name: String?, onSave: (String) -> Unit) {
        val layout = layoutInflater.inflate(R.layout.edit_text_dialog, null)
        val input = layout.findViewById<EditText>(R.id.editTextDialog)!!
        // A null name leaves the field empty for a new tag.
        input.setText(name)
        tagNameLayout = layout.findViewById(R.id.edit_text_dialog_input_layout)
        val dialog = MaterialAlertDialogBuilder(requireContext())
            .setTitle(titleResId)
            .setView(layout)
            .setPositiveButton(R.string.tag_save, null)
            .setNegativeButton(R.string.cancel, null)
            .show()
        // Setting the Save listener after show() replaces the button's default handling, so a tap
        // no longer closes the dialog. The name is trimmed, so "  dev " is saved as "dev".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { onSave(input.text.toString().trim()) }
        // Kept so that showEmptyTags and onDestroyView can dismiss it; a later dialog replaces
        // this reference.
        tagDialog = dialog
    }

    private inner class TagsAdapter : RecyclerView.Adapter<TagHolder>() {
        var tags: List<TagDBModel> = emptyList()

        override fun getItemCount(): Int = tags.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder =
            TagHolder(layoutInflater.inflate(R.layout.tags_manager_item, parent, false) as CheckedTextView)

        override fun onBindViewHolder(holder: TagHolder, position: Int) {
            val tag = tags[position]
            holder.view.text = tag.title
            holder.view.isChecked = tag.idInDatabase in selectedTagIds
            // bindingAdapterPosition is read at tap time, so the position passed on stays current
            // after rows move.
            holder.view.setOnClickListener { presenter.checkTagAccessAndSelect(tag, holder.bindingAdapterPosition) }
            holder.view.setOnLongClickListener {
                // Returning true consumes the long press, so a plain click does not fire as well.
                presenter.checkTagAccess(tag)
                true
            }
        }
    }

    private class TagHolder(val view: CheckedTextView) : RecyclerView.ViewHolder(view)

    companion object {
        private const val KEY_SELECTED_TAG_IDS = "selected_tag_ids"

        @JvmStatic
        fun newInstance(selectedTagIds: LongArray): TagsManagerFragment =
            TagsManagerFragment().apply { arguments = bundleOf(KEY_SELECTED_TAG_IDS to selectedTagIds) }
    }
}
