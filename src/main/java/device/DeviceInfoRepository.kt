package device

import com.server.auditor.ssh.client.synchronization.api.models.MobileDeviceHelper

/**
 * The device that signs in.
 */
class DeviceInfoRepository {

    fun getMobileDevice(): MobileDeviceHelper = MobileDeviceHelper()
}
