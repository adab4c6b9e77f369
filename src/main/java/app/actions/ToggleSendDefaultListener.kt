/*
 * Sends an AutoPollNdefCommand on each click. With the toggle switch checked it passes a poll
 * interval of 5, and when unchecked it uses the command's no-argument constructor.
 */
package app.actions

import android.content.Context
import android.view.View

import androidx.appcompat.widget.SwitchCompat

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import app.command.AutoPollNdefCommand

class ToggleSendDefaultListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
        // If the switch is absent, reading isChecked throws, and nothing in this method catches
        // it.
        val swcToggle = rootView.findViewById<SwitchCompat>(R.id.swc_toggle)
        if(swcToggle.isChecked) {
            val pollInterval: Byte = 5

            TappyService.sendCommand(
                    AutoPollNdefCommand(pollInterval),
                    appContext)
        }
        else {
            TappyService.sendCommand(
                    AutoPollNdefCommand(),
                    appContext)
        }
        return true
    }
}
