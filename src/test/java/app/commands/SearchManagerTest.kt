/*
 * Drives SearchManager against Robolectric's Bluetooth and USB shadows and checks the device lists
 * it reports to its SearchCallback. It also checks PermissionDelegate's USB permission round trip.
 * A BLE scan should exist only while the adapter is on and the manager is started, resumed and
 * holds location permission; removing any one of these must drop the scan callback. USB permission
 * answers arrive as broadcasts and count only while the delegate is registered.
 */
package app.commands

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import app.ble.BleDeviceDefinition
import com.calremex.experiments.rancheria.business.usbDevice
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import q3.PermissionDelegate

@RunWith(RobolectricTestRunner::class)
class SearchManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager
    /**
     * Each report overwrites this, so assertions read the latest one: BLE readers first, USB
     * devices second. It stays null until the first report.
     */
    private var found: Pair<Collection<BleDeviceDefinition>, Collection<UsbDevice>>? = null
    private val manager = SearchManager(app, object : SearchCallback {
        override fun onSearchResult(btDevices: Collection<BleDeviceDefinition>, usbDevices: Collection<UsbDevice>) {
            found = btDevices to usbDevices
        }
    })

    /** An advertisement carrying only the reader's complete local name. */
    private fun advertise(address: String, name: String) {
        // Advertising data: a length byte counting the type byte plus the name, the type 0x09,
        // then the name bytes. For "Reader A" that is 9, 0x09, then eight name bytes.
        val record = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        // singleLeScanCallback fails unless exactly one scan callback is registered, so this also
        // checks that the manager started just one scan.
        shadowOf(adapter).singleLeScanCallback.onLeScan(adapter.getRemoteDevice(address), -60, record)
    }

    @Test
    fun scansOnlyWhileStartedResumedAndPermittedAndListsEachReaderOnce() {
        shadowOf(adapter).setEnabled(true)
        manager.startBleScan()
        manager.resumeSearch()
        // The scan is started and resumed, but without location permission nothing is registered
        // yet.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())

        manager.setLocationPermissionGranted(true)
        advertise("AA:BB:CC:DD:EE:01", "Reader A")
        advertise("AA:BB:CC:DD:EE:02", "Reader B")
        // The repeated address must not add an entry. The list keeps the order in which readers
        // were first seen.
        advertise("AA:BB:CC:DD:EE:01", "Reader A")
        assertEquals(listOf(BleDeviceDefinition("Reader A", "AA:BB:CC:DD:EE:01"),
                BleDeviceDefinition("Reader B", "AA:BB:CC:DD:EE:02")), found!!.first)

        manager.pauseSearch()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        manager.resumeSearch()
        manager.stopBleScan()
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        manager.startBleScan()
        // Revoking permission while the scan is started must stop it as well.
        manager.setLocationPermissionGranted(false)
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun bluetoothOffScansNothingWhileAttachedUsbDevicesAreListedOnRefresh() {
        manager.setLocationPermissionGranted(true)
        manager.startBleScan()
        manager.resumeSearch()
        // This test never enables the adapter, so no scan runs even with every other condition
        // met. Resuming still produces a report, with an empty USB list.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        assertEquals(emptyList<UsbDevice>(), found!!.second.toList())

        val device = usbDevice()
        shadowOf(usbManager).addOrUpdateUsbDevice(device, false)
        // Attached USB devices are read again only on refresh, not pushed by the USB manager.
        manager.refreshDevices()
        assertEquals(listOf(device), found!!.second.toList())
    }

    @Test
    fun usbPermissionIsAskedAndTheAnswerReported() {
        val answers = mutableListOf<String>()
        val delegate = PermissionDelegate(app, object : PermissionDelegate.PermissionCallbacks {
            override fun onUsbPermissionGranted(device: UsbDevice) { answers += "granted ${device.deviceName}" }
            override fun onUsbPermissionDenied(device: UsbDevice) { answers += "denied ${device.deviceName}" }
        })
        val device = usbDevice()
        delegate.register()
        delegate.requestPermission(device)
        // Without permission already held, nothing is reported until a broadcast answers the
        // request.
        assertTrue(answers.isEmpty())
        fun answer(granted: Boolean) = app.sendBroadcast(Intent(PermissionDelegate.ACTION_USB_PERMISSION)
                .setPackage(app.packageName)
                .putExtra(UsbManager.EXTRA_DEVICE, device)
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
        answer(false)
        // Broadcasts are delivered on the main looper, so each answer reaches the delegate only
        // after an idle.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        answer(true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        delegate.unregister()
        // The delegate is unregistered, so this answer must be ignored; that is why only two
        // answers are expected.
        answer(true)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(listOf("denied ${device.deviceName}", "granted ${device.deviceName}"), answers)

        usbManager.grantPermission(device)
        // With permission already held, the request reports granted at once, with no broadcast,
        // which brings the count to three.
        delegate.requestPermission(device)
        assertEquals("granted ${device.deviceName}", answers.last())
        assertEquals(3, answers.size)
    }
}
