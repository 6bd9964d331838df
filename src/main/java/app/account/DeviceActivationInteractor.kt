/*
 * Builds a MobileDevice from the stored device info and sends it in a blocking activation call.
 * The caller gets back a plain integer: the code of a Failed or Success result, or -1 for any
 * other result.
 */
package app.account

import app.sync.DeviceActivator
import com.server.auditor.ssh.client.synchronization.api.models.MobileDevice
import device.DeviceInfoRepository
import kotlinx.coroutines.runBlocking

class DeviceActivationInteractor(
    private val deviceInfoRepository: DeviceInfoRepository,
    private val deviceActivationPutApiRepository: DeviceActivator,
) {
    fun fetchActivationResult(): Int {
        val mobileDevice = deviceInfoRepository.getMobileDevice().run {
            // Fields are passed positionally in this constructor's order, with the fifth fixed to
            // true and the sixth to null.
            MobileDevice(pushToken, appVersion, osVersion, token, true, null, type, name, subName)
        }
        return runBlocking {
            // Failed and Success both yield their code, so callers can only tell them apart by its
            // value.
            when(val result = deviceActivationPutApiRepository.activateDevice(mobileDevice)) {
                is DeviceActivator.ActivationResult.Failed -> result.code
                is DeviceActivator.ActivationResult.Success -> result.code
                else -> -1
            }
        }
    }
}
