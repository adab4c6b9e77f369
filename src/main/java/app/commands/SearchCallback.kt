/*
 * Receiver for device search results, always given the BLE and USB sets together.
 */
package app.commands

import android.hardware.usb.UsbDevice
import app.ble.BleDeviceDefinition

interface SearchCallback {
    /**
     * Always the whole current sets, not just what changed.
     */
    fun onSearchResult(btDevices: Collection<BleDeviceDefinition>, usbDevices: Collection<UsbDevice>)
}
