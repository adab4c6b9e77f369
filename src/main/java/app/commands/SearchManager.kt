/*
 * Tracks BLE and USB readers and pushes both sets to the SearchCallback. Three flags set from
 * outside, started, resumed and permitted, drive the BLE scan. updateScan starts the scan only
 * when all three hold and stops it once any of them drops. The scanning flag records whether a
 * scan is live, so neither start nor stop repeats. Scan results and USB refreshes both end in
 * report, which snapshots the shared collections under lock.
 */
package app.commands

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Log
import app.ble.BleDeviceDefinition
import ble.scan.LeScanner
import com.calremex.bletappyexample.R
import m2.BleScanner

/**
 * Finds readers: BLE ones through an LE scan that runs only while started, resumed and permitted,
 * and the USB devices attached at each refreshDevices. Every change reports the whole current sets.
 */
class SearchManager(context: Context, private val callback: SearchCallback) {
    private val appContext = context.applicationContext
    private val scanner: BleScanner = LeScanner()
    private val lock = Any()
    // Keyed by address, so a reader seen again replaces its entry instead of adding a row.
    private val bleDevices = LinkedHashMap<String, BleDeviceDefinition>()
    private var usbDevices: Collection<UsbDevice> = emptyList()

    private var started = false
    private var resumed = false
    private var permitted = false
    private var scanning = false

    private val scanCallback = object : ScanCallback() {
        override fun onScanResult(callbackType: Int, result: ScanResult) {
            val address = result.device.address
            // The advertised name wins, then the device's own name, then the placeholder string,
            // so every entry gets a non-null name.
            val name = result.scanRecord?.deviceName ?: result.device.name
                    ?: appContext.getString(R.string.unknown_tappy_name)
            synchronized(lock) {
                // A repeat advertisement with an unchanged name returns early and triggers no
                // report. A new address or a changed name replaces the entry and reports.
                if (bleDevices[address]?.name == name) return
                bleDevices[address] = BleDeviceDefinition(name, address)
            }
            report()
        }
    }

    fun setLocationPermissionGranted(granted: Boolean) {
        permitted = granted
        updateScan()
    }

    fun startBleScan() {
        started = true
        updateScan()
    }

    fun stopBleScan() {
        started = false
        updateScan()
    }

    fun pauseSearch() {
        resumed = false
        updateScan()
    }

    fun resumeSearch() {
        resumed = true
        // USB devices are reread on every resume, so devices attached while paused show up at
        // once.
        refreshDevices()
        updateScan()
    }

    fun refreshDevices() {
        val usbManager = appContext.getSystemService(Context.USB_SERVICE) as UsbManager?
        synchronized(lock) {
            usbDevices = usbManager?.deviceList?.values?.toList() ?: emptyList()
        }
        report()
    }

    private fun updateScan() {
        val wanted = started && resumed && permitted
        if (wanted && !scanning) {
            try {
                scanner.startScan(null, null, scanCallback)
                // Set only after startScan returns normally, so a failed start leaves scanning
                // false and a later updateScan tries again.
                scanning = true
            } catch (e: IllegalStateException) {
                // Bluetooth is off or missing: nothing to scan; the next start or resume tries again.
                Log.i(TAG, "BLE scan not started: ${e.message}")
            }
        } else if (!wanted && scanning) {
            scanner.stopScan(scanCallback)
            scanning = false
        }
    }

    private fun report() {
        // Copies both collections under the lock, then calls back without holding it.
        val (ble, usb) = synchronized(lock) { Pair(bleDevices.values.toList(), usbDevices) }
        callback.onSearchResult(ble, usb)
    }

    companion object {
        private const val TAG = "SearchManager"
    }
}
