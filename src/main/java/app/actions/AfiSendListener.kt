/*
 * Reads the timeout seek bar and the modulation switch from the root view, turns the bar position
 * into seconds, and sends one detect command through TappyService. With the switch on, a non-empty
 * AFI field selects the AFI variant and an empty field selects the plain modulated command. The
 * Boolean result tells the caller whether the click was consumed, and it is false only when the
 * AFI text is not hex.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar

import androidx.appcompat.widget.SwitchCompat

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import ble.payload.DetectType4Command
import ble.payload.DetectType4ModulatedCommand
import ble.payload.DetectType4ModulatedWithAfiCommand
import util.HexUtils

/**
 * Click handler that chooses among timed, modulated and AFI-filtered modulated scans, all
 * sent with the same timeout.
 */
class AfiSendListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
        try {
            // A missing bar defaults to 11, which the +5 offset turns into 16 and therefore into
            // no timeout.
            val timeout = (rootView.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar)?.progress ?: 11
            val offsetTimeout = timeout + 5
            val extendedAfi = (rootView.findViewById<View>(R.id.swc_modulation) as? SwitchCompat)?.isChecked ?: false

            // Negative values and 16 both mean "no timeout"
            val timeoutSec = if(offsetTimeout < 0 || offsetTimeout == 16) {
                0
            }
            else {
                offsetTimeout
            }

            if(extendedAfi) {
                val afiEditText = rootView.findViewById<View>(R.id.et_afi) as? EditText
                val afiString = afiEditText?.text?.toString()?.trim() ?: ""

                if(afiString != "") {
                    if(!HexUtils.isHexString(afiString)) {
                        // Non-hex input sends nothing and keeps the dialog open.
                        return false
                    }
                    else {
                        // Only the first converted byte is sent as the AFI, and any further bytes
                        // from a longer string are dropped.
                        val afiBytes = HexUtils.hexStringToByteArray(afiString)
                        TappyService.sendCommand(
                                DetectType4ModulatedWithAfiCommand(timeoutSec.toByte(), afiBytes[0]),
                                appContext)
                        return true
                    }
                }
                // This is reached when the switch is on but the trimmed AFI field is blank.
                TappyService.sendCommand(
                        DetectType4ModulatedCommand(timeoutSec.toByte()),
                        appContext)
            }
            else {
                TappyService.sendCommand(
                        DetectType4Command(timeoutSec.toByte()),
                        appContext)
            }
            return true
        }
        catch (e: Exception) {
            // Any exception while reading views, converting or sending still reports the click as
            // handled.
            return true
        }
    }
}
