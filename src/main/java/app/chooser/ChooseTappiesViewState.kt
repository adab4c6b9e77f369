/*
 * Holds the chooser screen's full state as one immutable snapshot that the view redraws from.
 * empty() starts with no found or active devices and Bluetooth marked off.
 */
package app.chooser

import android.hardware.usb.UsbDevice
import app.ble.BleDeviceDefinition

data class ChooseTappiesViewState(val foundUsbDevices: Collection<UsbDevice>,
                                  val foundBleDevices: Collection<BleDeviceDefinition>,
                                  val activeDevices: Collection<NamedTappy>,
                                  val bluetoothOn: Boolean) {
    companion object {
        fun empty() : ChooseTappiesViewState {
            return ChooseTappiesViewState(
                    emptySet(),
                    emptySet(),
                    emptySet(),
                    false
            )
        }

        /**
         * Same as empty(), so the view's first render shows the Bluetooth-off banner.
         */
        fun initial() = empty()
    }
}
