// Stand-in for the reader library's BLE reader: the library is not served and a reader needs a
// device. Behaviour is the in-memory device of app.tappy.DeviceTappy.
package t2

import android.content.Context
import app.ble.BleDeviceDefinition
import app.tappy.DeviceTappy

@Suppress("UNUSED_PARAMETER")
class BleTappy(context: Context, val backingDeviceDefinition: BleDeviceDefinition) : DeviceTappy()
