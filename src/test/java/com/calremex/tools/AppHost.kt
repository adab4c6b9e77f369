/*
 * Brings the app up under Robolectric in the order its tests need. bindTappyService registers one
 * live TappyService binder, so the activity's later bindService gets that same binder.
 * connectReadyReader drives one reader through the binder until it is ready. startMainActivity
 * grants or withholds location, sets up MainActivity and then settles Dexter's pending request, so
 * a later start in the same process can ask again. Tests call bindTappyService before
 * startMainActivity, so the binding is in place when the activity binds.
 */
package com.calremex.tools

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import app.ble.BleDeviceDefinition
import app.commands.DeviceListListener
import app.tappy.DeviceTappy
import app.tappy.Tappy
import com.calremex.experiments.rancheria.business.TappyService
import com.calremex.experiments.rancheria.ui.activities.MainActivity
import com.karumi.dexter.DexterActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * The host's part of starting the app that Robolectric lacks: bindService reaches the app's own
 * TappyService, and Dexter's own activity runs and gets the user's answer. Dexter allows one
 * request at a time for the whole process, so every start must answer it.
 */
object AppHost {
    /**
     * A getter, so every use reads the current test's application rather than one captured when
     * the object was first touched.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    fun bindTappyService(): TappyService.LocalBinder {
        // onBind gets null because the binder is taken straight from the service. The cast throws
        // if the service returns another binder type.
        val binder = Robolectric.buildService(TappyService::class.java).create().get().onBind(null) as TappyService.LocalBinder
        // Any later bindService with an intent for TappyService now gets this binder, so the app
        // and the test share one service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                Intent(app, TappyService::class.java), ComponentName(app, TappyService::class.java), binder)
        return binder
    }

    /** A stand-in BLE reader connected through the service and ready. */
    fun connectReadyReader(binder: TappyService.LocalBinder): DeviceTappy {
        // The listener below overwrites this with each device list the service reports.
        var readers: Collection<Tappy> = emptyList()
        binder.registerListener(object : DeviceListListener {
            override fun onDeviceListChanged(newCollection: Collection<Tappy>) {
                readers = newCollection
            }
        }, false)
        binder.connectBleDevice(BleDeviceDefinition("Reader", "AA:BB:CC:DD:EE:01"))
        // Advances the main looper by the reader's connect delay, so the posted step that makes it
        // ready runs before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(DeviceTappy.CONNECT_DELAY_MS))
        // single() throws unless exactly one reader is listed, so a missing or extra connection
        // fails here.
        return readers.single() as DeviceTappy
    }

    fun startMainActivity(locationGranted: Boolean = true): ActivityController<MainActivity> {
        if (locationGranted) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // setup() runs create, start and resume, so the app has made its permission request by the
        // time this returns.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        answerLocationRequest(locationGranted)
        return controller
    }

    /**
     * Runs the Dexter activity the app started and answers its request. A permission granted
     * beforehand needs no activity: Dexter answers at once.
     */
    private fun answerLocationRequest(granted: Boolean) {
        // Drains the activities started so far and keeps the first one that is Dexter's. If there
        // is none, the permission was already granted and nothing waits for an answer.
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
                .firstOrNull { it.component?.className == DexterActivity::class.java.name } ?: return
        // Runs Dexter's activity with the intent the app started it with, then idles so that
        // activity asks for the permission.
        val controller = Robolectric.buildActivity(DexterActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // A grant needs no answer here. A denial answers the last request under its own request
        // code, with one PERMISSION_DENIED entry.
        if (!granted) {
            val request = shadowOf(controller.get()).lastRequestedPermission
            controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    intArrayOf(PackageManager.PERMISSION_DENIED))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Dexter finishes its activity; the system then destroys it, which ends Dexter's request.
        controller.pause().stop().destroy()
    }
}
