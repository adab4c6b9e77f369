/*
 * Writes a URI to an NTAG with a password given as text, through
 * NtagWriteUriWithPasswordStringCommand. The trimmed password must be non-empty; otherwise false
 * is returned and nothing is read or sent. The URI goes through encodeUri first, and swc_toggle
 * decides saveAsProtected.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import app.ntag.NtagWriteUriWithPasswordStringCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class TextDataSender(
        private val passwordInput: EditText,
        private val view: View,
        private val uriInput: EditText,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        if (passwordInput.text.toString().trim().isEmpty()) {
            return false
        }

        val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
        // 16 is the "infinite" slider position, sent as 0
        val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
            0
        } else timeoutParameter

        val saveAsSwitch = view.findViewById<SwitchCompat>(R.id.swc_toggle)
        val saveAsProtected = saveAsSwitch.isChecked

        // encodeUri runs outside the try, so an exception from it reaches the caller instead of
        // being printed.
        val (uriCode, uriData) = encodeUri(uriInput.text.toString().trim())

        try {
            val command = NtagWriteUriWithPasswordStringCommand(
                    safeTimeoutParameter.toByte(),
                    saveAsProtected,
                    passwordInput.text.toString().trim(),
                    uriCode,
                    uriData
            )
            TappyService.send(command, context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // True is returned even if the command threw, so the dialog closes either way.
        return true
    }


}
