/*
 * Wraps UsbManager's permission request around a runtime broadcast receiver. A caller registers
 * the receiver, calls requestPermission for a device, and gets the answer through
 * PermissionCallbacks. The answer comes at once if the device is already permitted, or later when
 * the system broadcasts the user's choice. unregister must only follow a register, since
 * unregistering a receiver that isn't registered throws.
 */
package q3

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

/**
 * Asks the user for access to a USB device and reports the answer. The answer arrives as a
 * broadcast, so it is only heard between register and unregister.
 */
class PermissionDelegate(private val context: Context, private val callbacks: PermissionCallbacks) {

    interface PermissionCallbacks {
        fun onUsbPermissionGranted(device: UsbDevice)

        fun onUsbPermissionDenied(device: UsbDevice)
    }

    /**
     * Looked up once at construction; requestPermission uses it both to check for access and to
     * ask for it.
     */
    private val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Any other action, or a missing device, is ignored without a callback.
            if (intent?.action != ACTION_USB_PERMISSION) return
            val device: UsbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE) ?: return
            // A missing answer extra reads as false, so it counts as denied.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                callbacks.onUsbPermissionGranted(device)
            } else {
                callbacks.onUsbPermissionDenied(device)
            }
        }
    }

    fun register() {
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // From API 33 the export flag can be passed, and not exported keeps broadcasts from other
        // apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    fun unregister() {
        context.unregisterReceiver(receiver)
    }

    /**
     * A device already permitted is reported granted at once; otherwise the system asks the user.
     */
    fun requestPermission(device: UsbDevice) {
        // In this case the granted callback runs synchronously inside this call, before it
        // returns.
        if (usbManager.hasPermission(device)) {
            callbacks.onUsbPermissionGranted(device)
            return
        }
        // The system fills in the device and the answer, so the intent must stay mutable.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE else 0
        // setPackage keeps the broadcast inside this app, so it can reach the not-exported
        // receiver.
        val intent = Intent(ACTION_USB_PERMISSION).setPackage(context.packageName)
        usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags))
    }

    companion object {
        /**
         * One action names both the filter and the intent, so the system's broadcast matches the
         * receiver.
         */
        const val ACTION_USB_PERMISSION = "com.calremex.experiments.rancheria.USB_PERMISSION"
    }
}
