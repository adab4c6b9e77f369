/*
 * Callback for a picked search-list row, split by USB or Bluetooth.
 */
package app.chooser

import android.hardware.usb.UsbDevice
import app.ble.BleDeviceDefinition

interface TappySelectionListener {
    fun onUsbDeviceSelected(device: UsbDevice)

    fun onBleDeviceSelected(definition: BleDeviceDefinition)
}
