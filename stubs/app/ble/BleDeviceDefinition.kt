// Stand-in for the reader library's BLE device description (a found BLE reader): the library is
// not served. t2.BleDeviceDefinition is the same type.
package app.ble

data class BleDeviceDefinition(val name: String, val address: String)
