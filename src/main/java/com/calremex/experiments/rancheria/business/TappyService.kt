/*
 * A bound Android service that holds connected readers and records every message. Each incoming
 * message is decoded by the router whose family matches, then stored in Realm with a broadcast
 * after each write. Connecting through LocalBinder registers status and message listeners, adds
 * the reader, starts the service, notifies device-list listeners and only then connects. A
 * main-looper handler drives an optional ping heartbeat. That switch and URL launching both follow
 * RancheriaApplication's settings. A static reference to the live instance lets send reach ready
 * readers without binding.
 */
package com.calremex.experiments.rancheria.business

import android.app.Service
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbDevice
import android.nfc.NdefMessage
import android.os.Binder
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import app.ble.BleDeviceDefinition
import app.command.NdefFoundResponse
import app.command.NfcCommandRouter
import app.commands.DeviceListListener
import app.system.PingCommand
import app.system.SystemCommandRouter
import ble.payload.Type4CommandRouter
import app.tappy.Tappy
import b2.CommHistoryRecord
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.RancheriaApplication
import command.CommandRouter
import io.reactivex.disposables.CompositeDisposable
import io.realm.Realm
import protocol.CommandMessage
import t2.BleTappy
import tappy.UsbTappy
import wristband.ExtendedCommandRouter
import java.lang.reflect.Modifier
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Holds the connected readers. It starts itself while it holds any, so they outlive the activity's
 * binding, and stops itself when the last one closes. Every message to or from a reader goes into
 * the history.
 */
class TappyService : Service() {

    /**
     * Copy-on-write, so a status callback can remove a reader while notifyListeners or sendToReady
     * iterate over a list.
     */
    private val tappies = CopyOnWriteArrayList<Tappy>()
    private val listeners = CopyOnWriteArrayList<DeviceListListener>()
    /**
     * Searched in this order by family marker in onMessageReceived; the first router whose family
     * equals the message's family decodes it.
     */
    private val routers = listOf(SystemCommandRouter(), NfcCommandRouter(), Type4CommandRouter(), CommandRouter(),
            ExtendedCommandRouter())
    private val handler = Handler(Looper.getMainLooper())
    private val subscriptions = CompositeDisposable()
    private val binder = LocalBinder()

    /**
     * Written by the settings subscription and read in onMessageReceived, so it is volatile to
     * make the latest value visible to whichever thread delivers messages.
     */
    @Volatile
    private var urlLaunchEnabled = false
    /**
     * Touched only inside setHeartbeat, which always runs through handler posts on the main
     * looper.
     */
    private var heartbeatEnabled = false

    private val heartbeat = object : Runnable {
        override fun run() {
            sendToReady(PingCommand())
            // Sends before rescheduling, so pings repeat every HEARTBEAT_PERIOD_MS (10 s) until
            // setHeartbeat removes this callback.
            handler.postDelayed(this, HEARTBEAT_PERIOD_MS)
        }
    }

    inner class LocalBinder : Binder() {
        fun connectBleDevice(definition: BleDeviceDefinition) {
            addTappy(BleTappy(this@TappyService, definition))
        }

        fun connectUsbDevice(device: UsbDevice) {
            addTappy(UsbTappy(this@TappyService, device))
        }

        fun registerListener(listener: DeviceListListener, sendCurrentNow: Boolean) {
            // addIfAbsent keeps a repeated registration from receiving each change twice.
            listeners.addIfAbsent(listener)
            // Sends a snapshot copy, so the list this listener holds does not change as readers
            // come and go.
            if (sendCurrentNow) listener.onDeviceListChanged(tappies.toList())
        }

        fun unregisterListener(listener: DeviceListListener) {
            listeners.remove(listener)
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Published so the companion's send can reach this instance.
        running = this
        val app = application as RancheriaApplication
        subscriptions.add(app.urlLaunchEnabledObservable().subscribe { urlLaunchEnabled = it })
        // Posted to the main handler so heartbeat state is changed only there; the relay's
        // replayed value arms the heartbeat at creation when it is enabled.
        subscriptions.add(app.heartbeatEnabledObservable().subscribe { on -> handler.post { setHeartbeat(on) } })
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_NOT_STICKY

    override fun onDestroy() {
        // Cleared only if it still points here, so a newer instance is not unpublished.
        if (running === this) running = null
        subscriptions.dispose()
        // A null token removes every pending post, the heartbeat included.
        handler.removeCallbacksAndMessages(null)
        listeners.clear()
        // Listeners were cleared above, so list changes caused by closing reach no one.
        tappies.forEach { it.close() }
        super.onDestroy()
    }

    private fun setHeartbeat(on: Boolean) {
        // Repeats are ignored, so a replayed value does not restart the timer; the first ping
        // comes one full period after switching on.
        if (on == heartbeatEnabled) return
        heartbeatEnabled = on
        handler.removeCallbacks(heartbeat)
        if (on) handler.postDelayed(heartbeat, HEARTBEAT_PERIOD_MS)
    }

    private fun addTappy(tappy: Tappy) {
        tappy.registerStatusListener(object : Tappy.StatusListener {
            override fun statusReceived(status: Int) {
                // On STATUS_CLOSED the listener detaches itself and the reader is dropped; any
                // other status only refreshes the list.
                if (status == Tappy.STATUS_CLOSED) {
                    tappy.unregisterStatusListener(this)
                    tappies.remove(tappy)
                }
                notifyListeners()
                // Checked after every status, so the service stops itself once the last reader has
                // closed.
                if (tappies.isEmpty()) stopSelf()
            }
        })
        tappy.registerMessageListener(object : Tappy.MessageListener {
            override fun messageReceived(message: CommandMessage) {
                onMessageReceived(tappy, message)
            }
        })
        // Added before connect, so status callbacks raised while connecting find the reader in the
        // list.
        tappies.add(tappy)
        // Started, not only bound: the readers stay connected after the activity unbinds.
        startService(Intent(this, TappyService::class.java))
        notifyListeners()
        tappy.connect()
    }

    private fun notifyListeners() {
        val current = tappies.toList()
        listeners.forEach { it.onDeviceListChanged(current) }
    }

    private fun sendToReady(message: CommandMessage) {
        // Readers not in STATUS_READY get nothing, and no history is stored for them.
        for (tappy in tappies.filter { it.status == Tappy.STATUS_READY }) {
            tappy.sendMessage(message)
            // Each ready reader gets its own entry, so with two ready readers one ping stores two
            // records.
            store(tappy, message, false, null)
        }
    }

    private fun onMessageReceived(tappy: Tappy, message: CommandMessage) {
        val decoded = try {
            // A family with no router gives null, and so does a parse that throws; either way the
            // raw message is still stored, with decoded left null.
            routers.firstOrNull { it.family.contentEquals(message.commandFamily) }?.parseResponse(message)
        } catch (e: Exception) {
            Log.w(TAG, "Undecodable response", e)
            null
        }
        store(tappy, message, true, decoded?.let { describe(it) })
        // Only a decoded NdefFoundResponse, and only while URL launching is on, opens anything.
        if (decoded is NdefFoundResponse && urlLaunchEnabled) launchUrl(decoded.ndefMessage)
    }

    private fun launchUrl(ndefBytes: ByteArray) {
        try {
            // Only the first record is tried; an empty message or a null from toUri returns
            // without launching.
            val uri = NdefMessage(ndefBytes).records.firstOrNull()?.toUri() ?: return
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
            startActivity(Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            // Not an NDEF message, or nothing on the device opens this URI.
            Log.w(TAG, "No URL launched", e)
        }
    }

    private fun store(tappy: Tappy, message: CommandMessage, received: Boolean, decoded: String?) {
        val record = CommHistoryRecord().apply {
            timestamp = System.currentTimeMillis()
            this.received = received
            deviceName = nameOf(tappy)
            commandFamily = message.commandFamily
            commandCode = message.commandCode
            payload = message.payload
            this.decoded = decoded
        }
        // A fresh Realm for each write, closed in finally even when the transaction throws.
        val realm = Realm.getDefaultInstance()
        try {
            realm.executeTransaction { it.insert(record) }
        } finally {
            realm.close()
        }
        // setPackage limits the broadcast to this app, and it is sent after the write so receivers
        // can read the new record.
        sendBroadcast(Intent(broadcastAction).setPackage(packageName))
    }

    /**
     * BLE readers show their device definition's name; USB and any other kind use string
     * resources.
     */
    private fun nameOf(tappy: Tappy) = when (tappy) {
        is BleTappy -> tappy.backingDeviceDefinition.name
        is UsbTappy -> getString(R.string.tappy_usb_name)
        else -> getString(R.string.unknown_tappy_name)
    }

    /**
     * A value's own toString where it has one, else its class name and fields (so a decoded
     * wristband state shows its balance and the rest); bytes in hex.
     */
    private fun describe(value: Any?): String = when {
        value == null -> "null"
        value is ByteArray -> value.joinToString("") { "%02X".format(it) }
        // getMethod finds the nearest public toString; when only Object declares it, fields are
        // listed instead, so class X with a = 1 and b = byteArrayOf(0x0A) gives X(a=1, b=0A).
        value.javaClass.getMethod("toString").declaringClass != Any::class.java -> value.toString()
        else -> value.javaClass.declaredFields.filterNot { Modifier.isStatic(it.modifiers) }
                .joinToString(", ", value.javaClass.simpleName + "(", ")") {
                    // Needed to read private fields; each field's value goes through describe
                    // again, so nested objects are expanded the same way.
                    it.isAccessible = true
                    "${it.name}=${describe(it.get(value))}"
                }
    }

    companion object {
        private const val TAG = "TappyService"
        const val broadcastAction = "com.calremex.experiments.rancheria.HISTORY_UPDATED"
        const val HEARTBEAT_PERIOD_MS = 10_000L

        /** The running service, while there is one; only it holds readers to send to. */
        @Volatile
        private var running: TappyService? = null

        /** Writes the command to every ready reader; without a running service there is none. */
        @JvmStatic
        fun send(cmd: CommandMessage, context: Context) {
            running?.sendToReady(cmd)
        }

        @JvmStatic
        fun sendCommand(cmd: CommandMessage, context: Context) = send(cmd, context)
    }
}
