/*
 * Drives the tags manager screen. Each public method launches a coroutine in presenterScope, reads
 * or changes tags through TagRepository, and reports the outcome by calling commands on viewState.
 * Selecting or editing a tag is allowed only when EncryptionFilter.canModify accepts the tag's
 * encryptedWith value. Creating and renaming check the name first, so a blank name never reaches
 * the repository.
 */
package com.server.auditor.ssh.client.presenters

import com.server.auditor.ssh.client.R
import com.server.auditor.ssh.client.contracts.TagsView
import com.server.auditor.ssh.client.database.models.TagDBModel
import app.di.DependencyContainer
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope
import settings.Preferences
import repositories.TagRepository
import vault.EncryptionFilter

/**
 * Presenter of tags manager screen
 */
class TagsManagerScreenPresenter() : MvpPresenter<TagsView>() {

    /**
     * Built from the Preferences singleton. Its canModify answer decides whether a tag may be
     * selected or opened for editing.
     */
    private val encryptionChecker: EncryptionFilter = EncryptionFilter(Preferences.getInstance())
    private val tagRepository: TagRepository

    /**
     * Takes the four adapters from the DependencyContainer singleton once, at construction, so the
     * presenter keeps the same repository for its whole life.
     */
    init {
        // init repository
        tagRepository = TagRepository(
            DependencyContainer.getInstance().tagHostDbAdapter,
            DependencyContainer.getInstance().tagDbAdapter,
            DependencyContainer.getInstance().tagHostApiAdapter,
            DependencyContainer.getInstance().tagApiAdapter
        )
    }

    /**
     * Load available tags
     */
    fun loadTags() {
        // Runs in presenterScope, so the fetch is tied to the presenter's lifetime. The fetched
        // tags go to showTags as they are.
        presenterScope.launch {
            val tags = tagRepository.getTags()
            viewState.showTags(tags)
        }
    }

    fun showNoTags() {
        presenterScope.launch {
            viewState.showLoading()
        }
    }

    /**
     * Check can user use this tag and select it
     */
    fun checkTagAccessAndSelect(tag: TagDBModel?, position: Int) {
        presenterScope.launch {
            // A null tag does nothing, and the view gets no command, not even hideLoading.
            tag?.run {
                // When access is denied, the view only receives hideLoading and the repository is
                // not touched.
                val canAccess = encryptionChecker.canModify(encryptedWith)
                if (canAccess) {
                    // The view's updateTag runs only after selectTag returns, so the row at
                    // position is redrawn after the selection has been stored.
                    tagRepository.selectTag(this)
                    viewState.updateTag(this, position)
                } else {
                    viewState.hideLoading()
                }
            }
        }
    }

    /**
     * Check can user use this tag and open tag for edit
     */
    fun checkTagAccess(tag: TagDBModel?) {
        presenterScope.launch {
            tag?.run {
                val canAccess = encryptionChecker.canModify(encryptedWith)
                if (canAccess) {
                    viewState.showTagEdit(this)
                } else {
                    viewState.hideLoading()
                }
            }
        }
    }

    /**
     * Check tag name and create tag
     */
    fun addTag(tagName: String, tags: List<TagDBModel>) {
        presenterScope.launch {
            // Copies the caller's list, so adding the new tag leaves the list passed in unchanged.
            val newTags = tags.toMutableList()
            // check name
            if (tagName.isBlank()) {
                viewState.showTagCount(R.string.error_empty_tag_name)
            } else {
                // check if tag already exists
                val duplicateTagName = newTags.find { it.title == tagName }
                if (duplicateTagName == null) {
                    // The tag returned by the repository is added at the end of the copied list.
                    tagRepository.createTag(tagName).run {
                        newTags.add(this)
                    }
                }
                // update view
                viewState.showFilteredTags(newTags)
                viewState.setSearchEnabled(true)
                viewState.showEmptyTags()
            }

        }
    }

    /**
     * Check tag name and update existing tag
     */
    fun renameTag(tagName: String, tags: List<TagDBModel>, tagToEdit: TagDBModel) {
        presenterScope.launch {
            if (tagName.isBlank()) {
                viewState.showTagCount(R.string.error_empty_tag_name)
            } else {
                // check if tag already exists
                val duplicateTagName = tags.find { it.title == tagName }
                if (duplicateTagName != null) {
                    viewState.showTagCount(R.string.error_duplicate_tag_name)
                } else {
                    // save tag
                    tagToEdit.title = tagName
                    tagRepository.saveTag(tagToEdit)
                    // update view
                    viewState.removeTag(tagToEdit)
                    viewState.setSearchEnabled(true)
                    viewState.showEmptyTags()
                }
            }

        }
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        viewState.close()
    }
}
