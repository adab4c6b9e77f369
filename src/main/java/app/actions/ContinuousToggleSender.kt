/*
 * Sends one of two commands on click, picked by the swc_continuous switch: ContinuousModeCommand
 * when it is checked, ScanNdefCommand otherwise. Both get the seek bar timeout and the same second
 * byte 2. A missing switch counts as unchecked, and a missing seek bar counts as progress 11,
 * which ends up as 0.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import app.command.ContinuousModeCommand
import app.command.ScanNdefCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class ContinuousToggleSender(
        private val view: View,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            val timeoutParameter = 5 + (timeoutSelectionSeekbar?.progress ?: 11)

            val continuousSwitch = view.findViewById<View>(R.id.swc_continuous) as? SwitchCompat
            val continuous = continuousSwitch?.isChecked ?: false

            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            if (continuous) {
                val command = ContinuousModeCommand(
                        safeTimeoutParameter.toByte(),
                        2.toByte()
                )
                TappyService.send(command, context)
            } else {
                val command = ScanNdefCommand(
                        safeTimeoutParameter.toByte(),
                        2.toByte()
                )
                TappyService.send(command, context)
            }
        } catch (ex: Exception) {
        }
        // True is returned even after a swallowed exception, so the caller always treats the click
        // as handled.
        return true
    }

}
