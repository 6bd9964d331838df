package com.server.auditor.ssh.client.navigation.portforwardingwizard

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * What the port forwarding wizard has gathered so far; the steps pass it along and each fills
 * in its part. The type is the tab index of the type selector: local 0, remote 1, dynamic 2.
 * An existing rule opened for editing keeps its id in idOfExistRule, otherwise -1.
 */
@Parcelize
class PortForwardingWizardData @JvmOverloads constructor(
    var portForwardingType: Int = 0,
    var idOfExistRule: Long = -1L,
    var ruleLabel: String? = null,
    var localPortNumber: Int? = null,
    var bindAddress: String? = null,
    var intermediateHostId: Long? = null,
    var destinationAddress: String? = null,
    var destinationPortNumber: Int? = null,
    var openToEditExistRule: Boolean = false,
    var initialEncryptedWith: Long? = null,
    var targetEncryptedWith: Long? = null,
    var ruleCreatedByWizard: Boolean = true
) : Parcelable
