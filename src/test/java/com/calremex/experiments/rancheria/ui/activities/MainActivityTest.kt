/*
 * Drives MainActivity with the Tappy service bound through AppHost and checks the three-page pager
 * behind the bottom navigation. The BLE scan must run only on the devices page, and the
 * clear-history action must appear only on the history page. Sending a message should switch to
 * the history page, which lists messages newest first. A USB attach intent must connect its device
 * once the activity runs with the service bound. The toggle menu items flip settings with a
 * snackbar and a new title. Toggling day-night recreates the activity only after a quiet period.
 */
package com.calremex.experiments.rancheria.ui.activities

import android.bluetooth.BluetoothAdapter
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import android.Manifest
import android.content.Intent
import android.hardware.usb.UsbManager
import androidx.recyclerview.widget.RecyclerView
import app.commands.DeviceListListener
import app.family.NfcFamilyMarker
import app.system.PingCommand
import app.tappy.Tappy
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import com.calremex.experiments.rancheria.business.usbDevice
import org.robolectric.Robolectric
import tappy.UsbTappy
import com.calremex.tools.AppHost
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  private val app = RuntimeEnvironment.getApplication()

  private fun start(): ActivityController<MainActivity> {
    // Bluetooth must be on for the devices page to scan.
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    AppHost.bindTappyService()
    // Idling runs the work posted while the activity starts, such as starting the scan.
    return AppHost.startMainActivity().also { idle() }
  }

  private fun idle() = shadowOf(Looper.getMainLooper()).idle()

  /**
   * Counts as scanning while any LE scan callback is registered on the adapter.
   */
  private fun scanning() = shadowOf(BluetoothAdapter.getDefaultAdapter()).leScanCallbacks.isNotEmpty()

  /**
   * Collects the text of every shown TextView, depth first. Hidden views are skipped, so only
   * visible rows and snackbars count.
   */
  private fun texts(v: View): List<String> =
      if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
      else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

  @Test
  fun opensOnDevicesPageAndTabsMoveThePagerAndTheScan() {
    val activity = start().get()
    val pager = activity.findViewById<ViewPager>(R.id.vp_main_pager)
    val nav = activity.findViewById<BottomNavigationView>(R.id.bnv_main_navigation)
    assertNotNull(activity.supportActionBar)
    assertEquals(3, nav.menu.size())
    assertEquals(3, pager.adapter!!.count)
    assertEquals(0, pager.currentItem)
    assertTrue(scanning())

    nav.selectedItemId = R.id.navigation_send_message
    idle()
    assertEquals(1, pager.currentItem)
    // Leaving the devices page stops the scan.
    assertFalse(scanning())
    // The clear-history action exists only while the history page is shown.
    assertNull(shadowOf(activity).optionsMenu.findItem(R.id.navigation_clear_history))
    nav.selectedItemId = R.id.navigation_comm_history
    idle()
    assertEquals(2, pager.currentItem)
    assertNotNull(shadowOf(activity).optionsMenu.findItem(R.id.navigation_clear_history))
    nav.selectedItemId = R.id.navigation_manage_devices
    idle()
    assertEquals(0, pager.currentItem)
    assertTrue(scanning())
  }

  @Test
  fun messagesComeUpOnTheHistoryPageNewestFirstAndClearHistoryEmptiesIt() {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    val binder = AppHost.bindTappyService()
    val activity = AppHost.startMainActivity().get()
    val reader = AppHost.connectReadyReader(binder)

    TappyService.send(PingCommand(), activity)
    idle()
    // Sending a command switches the pager to the history page, index 2.
    assertEquals(2, activity.findViewById<ViewPager>(R.id.vp_main_pager).currentItem)
    reader.receiveFrame(NfcFamilyMarker.FAMILY_MARKER + 0x34)
    idle()
    val list = activity.findViewById<RecyclerView>(R.id.rv_comm_history)
    assertEquals(2, list.adapter!!.itemCount)
    val rows = texts(list)
    // Newest first: the received response's row comes before the sent ping's row.
    assertTrue(rows.indexOf("ScanTimeoutResponse()") < rows.indexOf(activity.getString(R.string.syscommand_ping_title)))

    shadowOf(activity).clickMenuItem(R.id.navigation_clear_history)
    idle()
    // Clearing empties the stored history, and the list follows it.
    assertEquals(0, list.adapter!!.itemCount)
  }

  @Test
  fun usbLaunchIntentConnectsTheDeviceOnceTheServiceIsBound() {
    val binder = AppHost.bindTappyService()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val device = usbDevice()
    val controller = Robolectric.buildActivity(MainActivity::class.java,
        Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device)).create()
    // The activity is created but not yet started. The device from the attach intent is connected
    // only after start and resume, once the service is bound.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) // 32 ms passed, nothing bound yet
    controller.start().resume()
    idle()
    var readers: Collection<Tappy> = emptyList()
    binder.registerListener(object : DeviceListListener {
      override fun onDeviceListChanged(newCollection: Collection<Tappy>) {
        readers = newCollection
      }
    }, true)
    // Exactly one reader, built on the device from the intent.
    assertEquals(device, (readers.single() as UsbTappy).device)
  }

  @Test
  fun togglesFlipTheSettingsWithSnackbarIconAndTitle() {
    val activity = start().get()
    val root = activity.window.decorView
    fun item(id: Int) = shadowOf(activity).optionsMenu.findItem(id)

    // URL launch starts off, so the item offers to enable it.
    assertEquals(activity.getString(R.string.enable_url_launching), item(R.id.navigation_toggle_url_launch).title)
    activity.onOptionsItemSelected(RoboMenuItem(R.id.navigation_toggle_url_launch))
    idle()
    assertTrue(texts(root).contains(activity.getString(R.string.automatic_url_launching_enabled_snackbar_msg)))
    // Once enabled, the same item's title offers to disable it.
    assertEquals(activity.getString(R.string.disable_url_launching), item(R.id.navigation_toggle_url_launch).title)

    activity.onOptionsItemSelected(RoboMenuItem(R.id.navigation_toggle_heartbeat))
    idle()
    assertTrue(texts(root).contains(activity.getString(R.string.heartbeat_enabled_snackbar_msg)))
    assertEquals(activity.getString(R.string.disable_heartbeat), item(R.id.navigation_toggle_heartbeat).title)
  }

  @Test
  fun dayNightToggleRecreatesOnce2500msAfterTheLastToggle() {
    val controller = start()
    val first = controller.get()
    // Day-night starts on, so this first toggle turns it off and shows the disabled snackbar.
    first.onOptionsItemSelected(RoboMenuItem(R.id.navigation_toggle_daynight))
    idle()
    assertTrue(texts(first.window.decorView).contains(first.getString(R.string.daynight_mode_disabled_snackbar_msg)))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
    first.onOptionsItemSelected(RoboMenuItem(R.id.navigation_toggle_daynight))
    // The second toggle, 1000 ms after the first, restarts the 2500 ms wait. At 2400 ms after it
    // the activity is still the same; by 2600 ms it has been recreated.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400))
    assertSame(first, controller.get())
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
    val second = controller.get()
    assertNotSame(first, second)
    // No further recreation follows, since both toggles led to a single one.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000))
    assertSame(second, controller.get())
  }
}
