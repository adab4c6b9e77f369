/*
 * Runs TappyService in Robolectric through its local binder and records every reader list that
 * DeviceListListener reports. readyBle connects a BLE reader and advances the main looper past the
 * connect delay so the reader becomes ready. The fake readers record sent frames and accept
 * injected incoming frames. The tests check how reader lists are reported and how the service's
 * started state follows them. They also check that messages reach only ready readers and are
 * stored in Realm and broadcast. Finally, URL launching and the heartbeat must follow the
 * application's settings.
 */
package com.calremex.experiments.rancheria.business

import android.content.Intent
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbDevice
import android.net.Uri
import android.nfc.NdefMessage
import android.nfc.NdefRecord
import android.os.Looper
import app.ble.BleDeviceDefinition
import app.commands.DeviceListListener
import app.family.NfcFamilyMarker
import app.family.SystemFamilyMarker
import app.system.PingCommand
import app.tappy.DeviceTappy
import app.tappy.Tappy
import b2.CommHistoryRecord
import com.calremex.experiments.rancheria.RancheriaApplication
import io.realm.Realm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import t2.BleTappy
import tappy.UsbTappy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TappyServiceTest {
    private val app = RuntimeEnvironment.getApplication() as RancheriaApplication
    private val service = Robolectric.buildService(TappyService::class.java).create().get()
    /**
     * onBind returns the local binder whatever intent is passed, here null.
     */
    private val binder = service.onBind(null) as TappyService.LocalBinder
    private val reports = mutableListOf<List<Tappy>>()

    init {
        // The true argument delivers the current list, empty at this point, at once. That is why
        // every test starts with one report already recorded.
        binder.registerListener(object : DeviceListListener {
            override fun onDeviceListChanged(newCollection: Collection<Tappy>) {
                reports += newCollection.toList()
            }
        }, true)
    }

    /**
     * Advances the main looper's clock, running delayed work such as connection completion and
     * heartbeat ticks.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun readyBle(name: String): BleTappy {
        // The address ends in the number of reports so far, which gives each call its own address;
        // with one report it ends in 01.
        binder.connectBleDevice(BleDeviceDefinition(name, "AA:BB:CC:DD:EE:0${reports.size}"))
        idle(DeviceTappy.CONNECT_DELAY_MS)
        // Each report is the whole list, so the newest one is searched for the reader with this
        // name.
        return reports.last().filterIsInstance<BleTappy>().single { it.backingDeviceDefinition.name == name }
    }

    private fun history(): List<CommHistoryRecord> {
        val realm = Realm.getDefaultInstance()
        try {
            return realm.where(CommHistoryRecord::class.java).findAll().toList()
        } finally {
            realm.close()
        }
    }

    @Test
    fun readersAreReportedAsWholeListAndKeepTheServiceStartedUntilTheLastCloses() {
        assertEquals(listOf(emptyList<Tappy>()), reports)
        binder.connectBleDevice(BleDeviceDefinition("Reader A", "AA:BB:CC:DD:EE:01"))
        val ble = reports.last().single() as BleTappy
        assertEquals(Tappy.STATUS_CONNECTING, ble.status)
        // Connecting a reader starts the service, so it stays alive beyond the binding.
        val started = shadowOf(app).nextStartedService
        assertEquals(TappyService::class.java.name, started.component!!.className)

        idle(DeviceTappy.CONNECT_DELAY_MS)
        assertEquals(Tappy.STATUS_READY, reports.last().single().status)

        binder.connectUsbDevice(usbDevice())
        assertEquals(2, reports.last().size)
        val usb = reports.last().filterIsInstance<UsbTappy>().single()

        ble.close()
        assertEquals(listOf(usb), reports.last())
        // The service stays started while any reader remains.
        assertFalse(shadowOf(service).isStoppedBySelf)
        usb.close()
        assertTrue(reports.last().isEmpty())
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun sendReachesReadyReadersAndEveryMessageIsStoredAndBroadcast() {
        // Counts records stored earlier, so only this test's messages are checked.
        val before = history().size
        val ready = readyBle("Reader A")
        binder.connectBleDevice(BleDeviceDefinition("Reader B", "AA:BB:CC:DD:EE:09"))
        val connecting = reports.last().filterIsInstance<BleTappy>().single { it.status == Tappy.STATUS_CONNECTING }

        // Only readers in STATUS_READY get the frame. A ping is the system family marker followed
        // by code 0x03.
        TappyService.sendCommand(PingCommand(), app)
        assertArrayEquals(SystemFamilyMarker.FAMILY_MARKER + 0x03, ready.sentFrames.single())
        assertTrue(connecting.sentFrames.isEmpty())

        // An incoming NFC family frame with code 0x34 is decoded as ScanTimeoutResponse.
        ready.receiveFrame(NfcFamilyMarker.FAMILY_MARKER + 0x34)
        val records = history().drop(before)
        // The sent ping is stored first and the received response second. Each message is
        // broadcast as well, which gives two broadcasts.
        assertEquals(2, records.size)
        with(records[0]) {
            assertFalse(received)
            assertEquals("Reader A", deviceName)
            assertEquals(3.toByte(), commandCode)
        }
        with(records[1]) {
            assertTrue(received)
            assertArrayEquals(NfcFamilyMarker.FAMILY_MARKER, commandFamily)
            assertEquals("ScanTimeoutResponse()", decoded)
        }
        assertEquals(2, shadowOf(app).broadcastIntents.count { it.action == TappyService.broadcastAction })
    }

    @Test
    fun aUriReadFromATagIsOpenedOnlyWhileUrlLaunchIsOn() {
        val reader = readyBle("Reader A")
        val ndef = NdefMessage(NdefRecord.createUri("https://example.com/tag")).toByteArray()
        // The NFC family marker, code 0x32 and four further bytes, followed by an NDEF message
        // holding one URI record.
        val frame = NfcFamilyMarker.FAMILY_MARKER + 0x32 + byteArrayOf(0x01, 2, 0x0A, 0x0B) + ndef

        app.setUrlLaunchEnabled(false)
        reader.receiveFrame(frame)
        assertNull(shadowOf(app).nextStartedActivity)

        app.setUrlLaunchEnabled(true)
        reader.receiveFrame(frame)
        val opened: Intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals(Uri.parse("https://example.com/tag"), opened.data)
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
        // context.
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }

    @Test
    fun heartbeatPingsReadyReadersWhileOn() {
        val reader = readyBle("Reader A")
        idle(TappyService.HEARTBEAT_PERIOD_MS * 2)
        // The heartbeat is off by default, so two periods pass without a ping.
        assertTrue(reader.sentFrames.isEmpty())

        app.setHeartbeatEnabled(true)
        idle(TappyService.HEARTBEAT_PERIOD_MS * 2)
        // One ping per period: two periods give two frames.
        assertEquals(2, reader.sentFrames.size)
        assertArrayEquals(SystemFamilyMarker.FAMILY_MARKER + 0x03, reader.sentFrames[0])

        app.setHeartbeatEnabled(false)
        idle(TappyService.HEARTBEAT_PERIOD_MS * 3)
        // After switching it off, three more periods send nothing.
        assertEquals(2, reader.sentFrames.size)
    }
}

/** An attached USB device as the system describes it (UsbDevice has no public constructor). */
fun usbDevice(name: String = "/dev/bus/usb/001/002"): UsbDevice =
        UsbDevice.Builder(name, 0x0403, 0x6001, 0, 0, 0, "Maker", "Reader", "1.0", arrayOf(), "S1",
                false, false, false, false, false).build(object : IUsbSerialReader {
            // The builder needs a serial reader; it returns the same serial given to the builder.
            override fun getSerial(packageName: String?) = "S1"
            override fun asBinder() = null
        })
