/*
 * Builds a scrolling chooser screen that lists discovered USB and BLE Tappy devices, shows the
 * devices already open, and shows a banner when Bluetooth is off. On attach it walks its context
 * to the hosting Activity, asks it for a ChooseTappiesViewModel and subscribes to that model's
 * state stream. Each emitted state is posted to the UI thread, stored in viewState and redrawn by
 * refreshViews. Selections in the search list and removal requests in the control list are
 * forwarded to the view model, which stays null until attach finds a host, so earlier events are
 * dropped.
 */
package app.chooser

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.hardware.usb.UsbDevice
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.TextViewCompat
import app.ble.BleDeviceDefinition
import com.calremex.bletappyexample.R
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.textResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class ChooseTappiesView(context: Context) : NestedScrollView(context) {

    /**
     * Set in onAttachedToWindow; listeners reach it through null-safe calls, so it may stay null
     * when no host is found.
     */
    var vm: ChooseTappiesViewModel? = null

    private lateinit var tappyControlView: TappyControlView
    private lateinit var tappySearchView: TappySearchView
    private lateinit var activeHeadingView: TextView
    private lateinit var selectTappyView: TextView
    private lateinit var bluetoothOffView: TextView

    /**
     * Last state applied to the widgets; starts empty, so Bluetooth reads as off until the first
     * emission.
     */
    private var viewState = ChooseTappiesViewState.empty()
    /**
     * Held so onDetachedFromWindow can stop updates; each attach replaces it with a new
     * subscription.
     */
    private var stateSubscription : Disposable? = null

    init {
        buildLayout(context)
    }

    private fun buildLayout(context: Context) {
        linearLayout {
            orientation = LinearLayout.VERTICAL

            textView {
                text = context.getString(R.string.bluetooth_not_on_message)
                backgroundColor = ContextCompat.getColor(context, R.color.colorDarkBlue)
                padding = dip(16)
                visibility = View.GONE

                layoutParams = FrameLayout.LayoutParams(matchParent, wrapContent)
            }.lparams(width = matchParent, height = wrapContent).let {
                bluetoothOffView = it
                TextViewCompat.setTextAppearance(it, R.style.TextAppearance_AppCompat_Medium)
            }
            // Set after setTextAppearance because a text appearance style can set its own text
            // color, which would override an earlier call.
            bluetoothOffView.setTextColor(ContextCompat.getColor(context, R.color.colorDarkBlueContrast))

             textView {
                // Starts at a count of 0; refreshViews rewrites it with the real count.
                text = context.getString(R.string.active_devices_heading, 0)
            }.let {
                it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    topMargin = dip(16)
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
                activeHeadingView = it
                TextViewCompat.setTextAppearance(it, R.style.TextAppearance_AppCompat_Medium)
            }

            tappyControlView = ankoView({ TappyControlView(it) }, theme = 0) {
            }.lparams(width = matchParent, height = wrapContent) {
                leftMargin = dip(16)
                rightMargin = dip(16)
            }

            textView {
                textResource = R.string.select_tappy_text
            }.let {
                it.layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                }
                selectTappyView = it
                TextViewCompat.setTextAppearance(it, R.style.TextAppearance_AppCompat_Medium)
            }

            tappySearchView = ankoView({ TappySearchView(it) }, theme = 0) {
            }.lparams(width = matchParent, height = wrapContent) {
                leftMargin = dip(16)
                rightMargin = dip(16)
            }

            progressBar {
                isIndeterminate = true
            }.lparams(width = wrapContent, height = wrapContent) {
                topMargin = dip(16)
                leftMargin = dip(16)
                rightMargin = dip(16)
                gravity = Gravity.CENTER_HORIZONTAL
            }

            // Fills the scroll view in both directions.
            layoutParams = ViewGroup.MarginLayoutParams(matchParent, matchParent)
        }

        tappyControlView.setTappyControlListener(object : TappyControlListener {
            override fun onRemoveTappy(namedTappy: NamedTappy) {
                vm?.closeTappy(namedTappy)
            }
        })
        tappySearchView.setTappySelectionListener(object : TappySelectionListener {
            override fun onUsbDeviceSelected(device: UsbDevice) {
                vm?.requestUsbPermission(device)
            }

            override fun onBleDeviceSelected(definition: BleDeviceDefinition) {
                vm?.connectBle(definition)
            }
        })
        // Runs once with the empty state, so the Bluetooth banner starts visible and both lists
        // start empty.
        refreshViews()
    }

    private fun refreshViews() {
        // USB entries come first, then BLE entries, in the order the collections iterate; a USB
        // device with deviceId 1002 gets the text "1002" and a fixed "USB Device" label.
        val allTappies = viewState.foundUsbDevices.map {
            UsbDeviceItem(
                it.deviceId.toString(),
                "USB Device",
                it.deviceName,
                it
            )
        } + viewState.foundBleDevices.map {
            // BLE entries pass the address in both the first and third positions.
            BleDeviceItem(
                it.address,
                it.name,
                it.address,
                it
            )
        }
        tappySearchView.currentTappies = allTappies
        tappyControlView.setViewState(TappyControlViewState(
            viewState.activeDevices
        ))
        // With two open devices the heading string is formatted with 2.
        activeHeadingView.text = context.getString(R.string.active_devices_heading, viewState.activeDevices.size)
        // The banner is shown only while bluetoothOn is false.
        bluetoothOffView.visibility = if(viewState.bluetoothOn) {
            GONE
        } else {
            VISIBLE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Walk the context wrappers until the hosting activity is found
        var current: Context? = context
        var activity: Activity? = null
        // Stops at the first Activity or at the first context that is not a wrapper; in the second
        // case activity stays null.
        while (current is ContextWrapper) {
            if (current is Activity) {
                activity = current
                break
            }
            current = current.baseContext
        }
        // A host that does not implement ChooseTappiesHost leaves vm null, and no subscription is
        // made.
        val host = activity as? ChooseTappiesHost
        vm = host?.chooseTappiesViewModel()

        stateSubscription = vm?.observeState()?.subscribe {
            // post queues the update on the view's UI thread, so widgets are changed there
            // whichever thread emits.
            post {
                setState(it)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        // vm is kept after detach, so a later reattach subscribes again with a freshly looked-up
        // model.
        stateSubscription?.dispose()
    }

    /**
     * Replaces the whole state and redraws every widget; there is no partial update.
     */
    fun setState(state: ChooseTappiesViewState) {
        this.viewState = state
        refreshViews()
    }
}
