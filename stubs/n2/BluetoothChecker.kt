// Stand-in for the scanner library's Bluetooth check (used by ble.scan.LeScanner): not served.
package n2

import android.bluetooth.BluetoothAdapter

object BluetoothChecker {
    /** Throws IllegalStateException unless there is an adapter and it is on. */
    @JvmStatic
    fun checkAvailable(adapter: BluetoothAdapter?) {
        check(adapter != null && adapter.isEnabled) { "BT Adapter is not turned ON" }
    }
}
