/*
 * Writes a URI with a password to an NTAG through NtagWriteUriWithPasswordBytesCommand, taking PWD
 * and PACK bytes from one 12-digit hex field. It also reads the seek bar timeout and the
 * swc_toggle read-only switch from the view. encodeUri splits the URI into a code and data. A
 * false result means the input was rejected and nothing was sent.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import app.ntag.NtagWriteUriWithPasswordBytesCommand
import app.util.isHex
import app.util.toBytes
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class KeyedDataSender(
        private val pwdPackInput: EditText,
        private val view: View,
        private val uriInput: EditText,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        // Requires exactly 12 hex digits: first 8 for the PWD, last 4 for the PACK.
        if (isHex(pwdPackInput.text.toString().trim()) && pwdPackInput.text.toString().trim().length == 12) {
            val pwdHex = pwdPackInput.text.toString().trim().slice(IntRange(0, 7))
            val pwdData = toBytes(pwdHex)

            // For "0123456789AB" the PWD hex is "01234567" and the PACK hex is "89AB".
            val packHex = pwdPackInput.text.toString().trim().slice(IntRange(8, pwdPackInput.text.toString().trim().length - 1))
            val packData = toBytes(packHex)

            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            // A missing swc_toggle makes the next line throw; this lookup and encodeUri run
            // outside the try below, so their exceptions reach the caller.
            val readOnlyToggle = view.findViewById<SwitchCompat>(R.id.swc_toggle)
            val readOnly = readOnlyToggle.isChecked

            val (uriCode, uriData) = encodeUri(uriInput.text.toString().trim())

            try {
                val command = NtagWriteUriWithPasswordBytesCommand(
                        safeTimeoutParameter.toByte(),
                        readOnly,
                        pwdData,
                        packData,
                        uriCode,
                        uriData
                )
                TappyService.send(command, context)
            } catch (ex: Exception) {
                // Failures in building or sending are only printed, and the method still returns
                // true.
                ex.printStackTrace()
            }
            return true
        } else {
            return false
        }
    }
}
