/*
 * Contract the chooser view uses to observe its state and to close readers, request USB permission
 * or connect Bluetooth readers.
 */
package app.chooser

import android.hardware.usb.UsbDevice
import app.ble.BleDeviceDefinition
import io.reactivex.Observable

interface ChooseTappiesViewModel {
    fun observeState(): Observable<ChooseTappiesViewState>

    fun closeTappy(tappy: NamedTappy)

    fun requestUsbPermission(device: UsbDevice)

    fun connectBle(definition: BleDeviceDefinition)
}
