/*
 * Holds one device's details, mapped to snake_case JSON keys by kotlinx.serialization, and moves
 * them between Android components through a hand-written Parcelable. writeToParcel and
 * Creator.createFromParcel must handle the fields in the same order, since a Parcel carries no
 * field names. The nullable Boolean isActive uses a presence int followed by its value.
 */
package com.server.auditor.ssh.client.synchronization.api.models.user

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DeviceModel(
    @SerialName("name") val name: String,
    @SerialName("sub_name") val subName: String? = null,
    @SerialName("token") val token: String,
    @SerialName("push_token") val pushToken: String? = null,
    @SerialName("mobile_type") val mobileType: String,
    @SerialName("os_version") val osVersion: String? = null,
    @SerialName("app_version") val appVersion: String? = null,
    @SerialName("is_active") val isActive: Boolean? = null
) : Parcelable {

    /**
     * Strings are written in constructor order, and createFromParcel reads them back positionally,
     * so reordering either side shifts every later field.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(subName)
        parcel.writeString(token)
        parcel.writeString(pushToken)
        parcel.writeString(mobileType)
        parcel.writeString(osVersion)
        parcel.writeString(appVersion)
        // A null isActive writes the single int 0; a set value writes 1 and then the value, so
        // false gives 1,0 and true gives 1,1.
        parcel.writeInt(if (isActive == null) 0 else 1)
        if (isActive is Boolean) {
            parcel.writeInt(if (isActive) 1 else 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceModel> = Creator()
    }

    class Creator : Parcelable.Creator<DeviceModel> {
        /**
         * name, token and mobileType use !!, so a parcel holding null in any of those positions
         * throws a NullPointerException here.
         */
        override fun createFromParcel(parcel: Parcel): DeviceModel {
            return DeviceModel(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                // presence flag followed by the boolean value
                if (parcel.readInt() == 0) null else parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<DeviceModel?> {
            return arrayOfNulls(size)
        }
    }
}
