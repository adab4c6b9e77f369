/*
 * Turns the timeout bar into seconds and sends either a DispatchTagsCommand or a
 * DispatchTagsResponse, chosen by the continuous switch, then always reports the click as handled.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.SeekBar

import androidx.appcompat.widget.SwitchCompat

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import app.command.DispatchTagsCommand
import app.command.DispatchTagsResponse

class ProgressSendListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
        // This is a plain cast, unlike the as? below, so a missing or other-typed view throws out
        // of handleClick because nothing here catches it.
        val continuous = (rootView.findViewById<View>(R.id.swc_continuous) as SwitchCompat).isChecked
        val timeoutSb = rootView.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        val timeoutVal = timeoutSb?.progress ?: 11
        val offsetTimeoutVal = timeoutVal + 5
        // For example, progress 3 sends 8 seconds, while progress 11 gives 16 and sends 0 for no
        // timeout.
        val timeoutSec = if (offsetTimeoutVal < 0 || offsetTimeoutVal == 16) {
            0
        } else {
            offsetTimeoutVal
        }
        if (continuous) {
            TappyService.sendCommand(
                    DispatchTagsCommand(timeoutSec.toByte()),
                    appContext)
        } else {
            TappyService.sendCommand(
                    DispatchTagsResponse(timeoutSec.toByte()),
                    appContext)
        }
        return true
    }
}
