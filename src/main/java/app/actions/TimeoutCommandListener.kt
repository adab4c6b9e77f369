package app.actions

import android.content.Context
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.SwitchCompat

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import app.command.ContinuousCommand
import app.command.ScanTagCommand

/**
 * Click handler that reads the timeout bar and the continuous switch, then sends a single
 * scan command.
 */
class TimeoutCommandListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
        try {
            val timeout = (rootView.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar)?.progress ?: 11
            // Bar progress is shifted by 5, so progress 3 sends 8. The fallback 11 becomes 16,
            // which maps to 0 below.
            val offsetTimeout = timeout + 5
            val continuous = (rootView.findViewById<View>(R.id.swc_continuous) as? SwitchCompat)?.isChecked ?: false
            // Negative values and 16 both mean "no timeout"
            val timeoutSec = if(offsetTimeout < 0 || offsetTimeout == 16) {
                0
            }
            else {
                offsetTimeout
            }
            // Both commands get the same timeout and the same second argument, 2.
            if(continuous) {
                TappyService.sendCommand(
                        ContinuousCommand(timeoutSec.toByte(), (2).toByte()),
                        appContext)
            }
            else {
                TappyService.sendCommand(
                        ScanTagCommand(timeoutSec.toByte(), (2).toByte()),
                        appContext)
            }
        }
        catch (e: Exception) {
            // Errors are ignored; the click still counts as handled
        }
        return true
    }
}
