/*
 * Gives both kinds of search-list row an identity and a content key, so a row's identity and what
 * it shows can be compared separately.
 */
package app.chooser

import android.hardware.usb.UsbDevice
import app.ble.BleDeviceDefinition

/**
 * A row of the search list. Two items are the same row when they have the same type and key;
 * contentKey changes when what the row shows changes.
 */
sealed class ChooserItem(val key: String, val name: String, val description: String) {
    val contentKey: String
        get() = "$name\n$description"

    /**
     * Equality ignores name, description and device. A USB item and a Bluetooth item with the same
     * key are unequal, and two USB items with the same key are equal.
     */
    override fun equals(other: Any?) = other != null && other.javaClass == javaClass && (other as ChooserItem).key == key

    override fun hashCode() = javaClass.hashCode() * 31 + key.hashCode()
}

class UsbDeviceItem(key: String, name: String, description: String, val device: UsbDevice)
    : ChooserItem(key, name, description)

class BleDeviceItem(key: String, name: String, description: String, val device: BleDeviceDefinition)
    : ChooserItem(key, name, description)
