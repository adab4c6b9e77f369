// Stand-in for the reader library's USB reader: the library is not served and a reader needs a
// device. Behaviour is the in-memory device of app.tappy.DeviceTappy. q3.UsbTappy is the same type.
package tappy

import android.content.Context
import android.hardware.usb.UsbDevice
import app.tappy.DeviceTappy

@Suppress("UNUSED_PARAMETER")
class UsbTappy(context: Context, val device: UsbDevice) : DeviceTappy()
