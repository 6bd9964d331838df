/*
 * Presenter for an AWS credentials form: it passes user actions to a PelnoDexInteractor and turns
 * that interactor's callbacks into view updates. The presenter hands itself to the interactor as
 * the callback, so results come back through the override methods below. Every action and callback
 * body runs in presenterScope. Saving flows from saveCredentials to validateAndSave, and
 * onSaveRequested then chooses between listing buckets and testing a single bucket connection.
 */
package com.server.auditor.ssh.client.presenters.sftp

import app.pelnodex.PelnoDexInteractor
import com.server.auditor.ssh.client.contracts.BucketSettingsView
import com.server.auditor.ssh.client.models.HostBucketWrapper
import analytics.Analytics
import aws.AwsCredentials
import kotlinx.coroutines.launch
import moxy.MvpPresenter
import moxy.presenterScope

class AwsCredentialsPresenter : MvpPresenter<BucketSettingsView>(), PelnoDexInteractor.BucketsCallback {

    private val logger: Analytics = Analytics.getInstance()

    /**
     * Built with this presenter as its BucketsCallback, so its results arrive in the override
     * methods of this class.
     */
    private val interactor: PelnoDexInteractor = PelnoDexInteractor(this)

    fun showBucketSelection() {
        presenterScope.launch {
            // Despite the method name, this opens the region picker dialog.
            viewState.showRegionPickerDialog()
        }
    }

    fun showUnknownError() {
        presenterScope.launch {
            // Opens the clear popup menu rather than displaying an error.
            viewState.openClearPopupMenu()
        }
    }

    fun showEmptyState() {
        presenterScope.launch {
            viewState.navigateUp()
        }
    }

    fun loadSavedCredentials() {
        presenterScope.launch {
            // Asks the interactor to clear the stored credentials instead of loading them;
            // onCredentialsCleared is the callback that blanks the form.
            interactor.clearCredentials()
        }
    }

    fun saveCredentials(awsCredentials: AwsCredentials, isSpecificBucketSet: Boolean) {
        presenterScope.launch {
            // The start event is logged before the interactor is asked to validate and save.
            logger.reportAwsConnectionStarted()
            interactor.validateAndSave(awsCredentials, isSpecificBucketSet)
        }
    }

    fun releaseResources() {
    }

    override fun onFirstViewAttach() {
        super.onFirstViewAttach()
        // The view is set up before the loads are requested, so it is ready for any callbacks that
        // fill it.
        viewState.initView()
        interactor.loadSavedCredentials()
        interactor.loadBucketsFlag()
    }

    override fun onFlagChanged(enabled: Boolean) {
        presenterScope.launch {
            // The clear menu's visibility follows the flag reported by the interactor.
            viewState.setClearMenuVisible(enabled)
        }
    }

    override fun onCredentialsCleared() {
        presenterScope.launch {
            viewState.setAccessKeyValue("")
            viewState.setSecretToken("")
            viewState.setRegionValue("")
            viewState.setSpecificBucketValue("")
            // With nothing stored, all four fields are set to empty strings and the clear menu is
            // hidden.
            viewState.setClearMenuVisible(false)
        }
    }

    override fun onLoading() {
        presenterScope.launch {
            viewState.setLoadingLayoutVisible(true)
        }
    }

    override fun showKeyError(errorMessage: String) {
        presenterScope.launch {
            viewState.showAccessKeyFieldError(errorMessage)
        }
    }

    override fun showFieldError(errorMessage: String) {
        presenterScope.launch {
            viewState.showSecretTokenFieldError(errorMessage)
        }
    }

    override fun showRegionError(errorMessage: String) {
        presenterScope.launch {
            viewState.showRegionFieldError(errorMessage)
        }
    }

    override fun onOfflineError() {
        presenterScope.launch {
            viewState.showOfflineError()
        }
    }

    override fun onListFailed() {
        presenterScope.launch {
            logger.reportAwsConnectionFailed("Incorrect credentials to receive buckets")
            // Hides the loading layout before the error messages are shown.
            viewState.setLoadingLayoutVisible(false)
            // The same failure marks both the access key and secret token fields, and the region
            // field is given an empty message.
            viewState.showAccessKeyFieldError("The access key is invalid")
            viewState.showSecretTokenFieldError("The secret token is invalid")
            viewState.showRegionFieldError("")
        }
    }

    override fun onConnectFailed() {
        presenterScope.launch {
            // Unlike onListFailed, this logs that the connection to a specific bucket failed, not
            // the bucket listing.
            logger.reportAwsConnectionFailed("Incorrect credentials to connect to specific bucket")
            viewState.setLoadingLayoutVisible(false)
            viewState.showAccessKeyFieldError("The access key is invalid")
            viewState.showSecretTokenFieldError("The secret token is invalid")
            viewState.showRegionFieldError("")
            viewState.showRegionFieldError("The specific bucket name is invalid")
        }
    }

    override fun onConnected(bucket: HostBucketWrapper) {
        presenterScope.launch {
            // Logged as a success here, in the same way as when a bucket list is received.
            logger.reportAwsConnectionSucceeded()
            viewState.connectToBucket(bucket)
        }
    }

    override fun onBucketsResponse(buckets: MutableList<HostBucketWrapper>) {
        presenterScope.launch {
            logger.reportAwsConnectionSucceeded()
            viewState.navigateToBucketsList(buckets)
        }
    }

    override fun onCredentialsSaved(awsCredentials: AwsCredentials) {
        presenterScope.launch {
            // Fills each form field from the matching property of the saved credentials.
            viewState.setAccessKeyValue(awsCredentials.accessKey)
            viewState.setSecretToken(awsCredentials.secretToken)
            viewState.setRegionValue(awsCredentials.region)
            viewState.setSpecificBucketValue(awsCredentials.specificBucket)
        }
    }

    override fun onSaveRequested(awsCredentials: AwsCredentials) {
        presenterScope.launch {
            val specificBucket = awsCredentials.specificBucket
            // A blank bucket name, such as "" or "  ", leads to checkBuckets to list buckets. A
            // name such as "logs" leads to testConnection for that one bucket.
            if (specificBucket.isBlank())
                interactor.checkBuckets(awsCredentials)
            else
                interactor.testConnection(awsCredentials)
        }
    }

    companion object
}
