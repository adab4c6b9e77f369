/*
 * Sends an AutoPollCommand on each click, choosing between explicit arguments and the no-argument
 * constructor by the state of the toggle switch.
 */
package app.actions

import android.content.Context
import android.view.View

import androidx.appcompat.widget.SwitchCompat

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import app.command.AutoPollCommand

class ToggleSendListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
            val swcToggle = rootView.findViewById<SwitchCompat>(R.id.swc_toggle)
            if(swcToggle.isChecked) {
                // The checked state sends timeout 0, poll interval 5 and pollOffOnly false, while
                // the values sent in the unchecked state are set by AutoPollCommand itself.
                val timeout: Byte = 0
                val pollInterval: Byte = 5
                val pollOffOnly = false

                TappyService.sendCommand(
                        AutoPollCommand(timeout, pollInterval, pollOffOnly),
                        appContext)
            }
            else {
                TappyService.sendCommand(
                        AutoPollCommand(),
                        appContext)
            }

        // Both branches reach this line, so every click that does not throw is reported as
        // handled.
        return true
    }
}
