/*
 * Wraps an optional BulkAccountResponse from the downgrade response and parcels it as a presence
 * int followed by the nested object's own parcel data. Reading calls BulkAccountResponse's creator
 * only when that int is nonzero.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcel
import android.os.Parcelable
import kotlinx.parcelize.parcelableCreator
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DowngradeBulkAccountResponse(
    @SerialName("bulk_account") val bulkAccount: BulkAccountResponse? = null
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Copying the property into a local lets the is-checks below smart-cast it.
        val bulkAccount = bulkAccount
        // The reader checks this int before it decides whether to parse nested data, so it must
        // come first.
        parcel.writeInt(if (bulkAccount is BulkAccountResponse) 1 else 0)
        if (bulkAccount is BulkAccountResponse) {
            bulkAccount.writeToParcel(parcel, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DowngradeBulkAccountResponse> = Creator()
    }

    class Creator : Parcelable.Creator<DowngradeBulkAccountResponse> {
        override fun createFromParcel(parcel: Parcel): DowngradeBulkAccountResponse {
            // parcelableCreator obtains BulkAccountResponse's CREATOR, which must read exactly
            // what BulkAccountResponse.writeToParcel wrote.
            return DowngradeBulkAccountResponse(
                if (parcel.readInt() == 0) null else parcelableCreator<BulkAccountResponse>().createFromParcel(parcel)
            )
        }

        override fun newArray(size: Int): Array<DowngradeBulkAccountResponse?> {
            return arrayOfNulls(size)
        }
    }
}
