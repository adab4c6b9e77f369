/*
 * Drives the first page of the started MainActivity against Robolectric's Bluetooth, USB and
 * permission shadows. start turns the adapter on, attaches one USB device, binds the service and
 * starts the activity. advertise feeds a BLE scan result to the callback the app registered. views
 * walks the decor view tree, so the small helpers can find lists and visible texts. The tests
 * cover the found-readers list, connecting, the USB permission reply, removing a reader, the
 * Bluetooth-off banner, and a denied location permission that stops the scan.
 */
package d2

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.chooser.NamedTappy
import app.chooser.TappyControlView
import app.chooser.TappyControlViewState
import app.chooser.TappySearchView
import com.calremex.bletappyexample.R
import com.calremex.tools.AppHost
import com.calremex.experiments.rancheria.business.usbDevice
import com.calremex.experiments.rancheria.ui.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Page 0 of the started app, with stand-in readers: two found by the LE scan, one attached by USB. */
@RunWith(RobolectricTestRunner::class)
class ManageDevicesPageTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = BluetoothAdapter.getDefaultAdapter()
    private val usbManager = app.getSystemService(Context.USB_SERVICE) as UsbManager
    private val usb = usbDevice()
    private lateinit var activity: MainActivity

    /**
     * Runs the main-looper tasks due within ms from now. The default 0 runs only what is already
     * due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(locationGranted: Boolean) {
        shadowOf(adapter).setEnabled(true)
        // Attached before the app starts and marked without permission, so clicking its row has to
        // ask for it.
        shadowOf(usbManager).addOrUpdateUsbDevice(usb, false)
        // The binder is not kept: the activity reaches the same service through bindService.
        AppHost.bindTappyService()
        activity = AppHost.startMainActivity(locationGranted).get()
        idle()
    }

    private fun advertise(address: String, name: String) {
        // One advertising structure: a length byte (name length plus the type byte), type 0x09 for
        // the complete local name, then the name. For Reader A that is 09 09 followed by 8 name
        // bytes.
        val record = byteArrayOf((name.length + 1).toByte(), 0x09) + name.toByteArray()
        // The callback the app registered gets the result with an RSSI of -60.
        shadowOf(adapter).singleLeScanCallback.onLeScan(adapter.getRemoteDevice(address), -60, record)
        idle()
    }

    /**
     * Depth first, parent before children, over the whole decor view, hidden views included.
     */
    private fun views(v: View = activity.window.decorView): Sequence<View> = sequenceOf(v) +
            ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { views(g.getChildAt(it)) } } ?: emptySequence())

    /**
     * The first view of type T in that order. It throws NoSuchElementException if there is none.
     */
    private inline fun <reified T : View> find(): T = views().filterIsInstance<T>().first()

    /**
     * Only a shown TextView whose text matches exactly counts.
     */
    private fun shown(text: String) = views().any { it.isShown && it is TextView && it.text.toString() == text }

    private fun rows(list: ViewGroup) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun titles(list: ViewGroup) = rows(list).map { it.findViewById<TextView>(R.id.tv_title).text.toString() }

    private fun subtitles(list: ViewGroup) = rows(list).map { it.findViewById<TextView>(R.id.tv_subtitle).text.toString() }

    @Test
    fun foundReadersAreListedAndConnectedAndRemoved() {
        start(locationGranted = true)
        advertise("AA:BB:CC:DD:EE:02", "Reader B")
        advertise("AA:BB:CC:DD:EE:01", "Reader A")
        // Reader B is seen twice but listed once. Readers appear A then B, not in arrival order,
        // after the USB row.
        advertise("AA:BB:CC:DD:EE:02", "Reader B")
        val search = find<TappySearchView>()
        val active = find<TappyControlView>()
        assertEquals(listOf("USB Device", "Reader A", "Reader B"), titles(search))
        assertEquals(listOf(usb.deviceName, "AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02"), subtitles(search))

        // Row 1 is Reader A. Clicking it connects through the service and puts it in the active
        // list.
        rows(search)[1].performClick()
        idle()
        assertEquals(listOf("Reader A"), titles(active))
        assertEquals(listOf("Connecting"), subtitles(active))
        assertEquals(View.VISIBLE, rows(active)[0].findViewById<View>(R.id.pb_connecting_indicator).visibility)
        assertTrue(shown(activity.getString(R.string.active_devices_heading, 1)))
        // 300 ms is DeviceTappy.CONNECT_DELAY_MS, after which the reader reports ready.
        idle(300)
        assertEquals(listOf("Ready"), subtitles(active))
        assertEquals(View.VISIBLE, rows(active)[0].findViewById<View>(R.id.iv_icon).visibility)

        // The USB row asks permission: denied connects nothing, granted connects the reader.
        rows(search)[0].performClick()
        // Plays the system's reply to the USB permission request: the app's action, the device and
        // the grant flag, sent to the app's own package.
        fun answer(granted: Boolean) {
            app.sendBroadcast(Intent(q3.PermissionDelegate.ACTION_USB_PERMISSION).setPackage(app.packageName)
                    .putExtra(UsbManager.EXTRA_DEVICE, usb).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted))
            idle(100)
        }
        // A denial connects nothing, so the active list is unchanged.
        answer(false)
        assertEquals(listOf("Reader A"), titles(active))
        answer(true)
        // A grant adds the USB reader as USB Tappy and the heading count goes to 2.
        assertEquals(listOf("Reader A", "USB Tappy"), titles(active))
        assertTrue(shown(activity.getString(R.string.active_devices_heading, 2)))

        // The secondary icon on Reader A's row removes it, leaving only the USB reader.
        rows(active)[0].findViewById<View>(R.id.ib_secondary_icon).performClick()
        idle()
        assertEquals(listOf("USB Tappy"), titles(active))
        assertTrue(shown(activity.getString(R.string.active_devices_heading, 1)))

        // A reader reporting status 0 (not yet connected) reads as disconnected.
        active.setViewState(TappyControlViewState(listOf(NamedTappy(tappy.UsbTappy(app, usb), "Idle"))))
        idle()
        assertEquals(listOf("Disconnected"), subtitles(active))
    }

    @Test
    fun bluetoothOffBannerFollowsTheAdapter() {
        start(locationGranted = true)
        val banner = activity.getString(R.string.bluetooth_not_on_message)
        assertTrue(!shown(banner))
        // STATE_TURNING_OFF already counts as off; only STATE_ON hides the banner again.
        for ((state, off) in listOf(BluetoothAdapter.STATE_TURNING_OFF to true, BluetoothAdapter.STATE_OFF to true,
                BluetoothAdapter.STATE_ON to false)) {
            app.sendBroadcast(Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state))
            idle()
            assertEquals(off, shown(banner))
        }
    }

    @Test
    fun withLocationDeniedNothingIsScanned() {
        start(locationGranted = false)
        // Without location, no scan callback was ever registered, and the search list holds only
        // the USB row.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
        assertEquals(listOf("USB Device"), titles(find<TappySearchView>()))
    }
}
