// Stand-in for the scanner library's BleScanner interface (implemented by ble.scan.LeScanner): the
// library is not served. Its other types are android.bluetooth.le's own classes.
package m2

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

interface BleScanner {
    /** A null or empty filter list matches every result. */
    fun startScan(filters: List<ScanFilter>?, settings: ScanSettings?, callback: ScanCallback)
    fun stopScan(callback: ScanCallback)
}
