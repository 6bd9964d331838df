/*
 * Holds the firebase_token messages from a bad-request body; it can be decoded by
 * kotlinx.serialization and passed between Android components as a Parcelable.
 */
package com.server.auditor.ssh.client.synchronization.api.models.sso

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class FirebaseBadRequestModel(
    @SerialName("firebase_token") val firebaseToken: List<String>
) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FirebaseBadRequestModel> = object :
            Parcelable.Creator<FirebaseBadRequestModel> {
            override fun createFromParcel(source: Parcel): FirebaseBadRequestModel {
                // The non-null assertion throws if the parcel holds a null list here.
                return FirebaseBadRequestModel(source.createStringArrayList()!!)
            }

            override fun newArray(size: Int): Array<FirebaseBadRequestModel?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * First message, or null when the list is empty.
     */
    val errorMessage: String?
        get() = firebaseToken.getOrNull(0)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        // The list is the only state written, matching what createFromParcel reads back.
        out.writeStringList(firebaseToken)
    }
}
