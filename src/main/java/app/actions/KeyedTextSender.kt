/*
 * Writes a text message to an NTAG with NtagWriteTextWithPasswordBytesCommand, using PWD and PACK
 * bytes split from one 12-digit hex field. The message is trimmed and may be empty. The timeout
 * comes from the seek bar and the read-only flag from swc_toggle. Input that fails the hex or
 * length check returns false before any view is read.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import app.ntag.NtagWriteTextWithPasswordBytesCommand
import app.util.isHex
import app.util.toBytes
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class KeyedTextSender(
        private val pwdPackInput: EditText,
        private val view: View,
        private val messageInput: EditText,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        // Requires exactly 12 hex digits: characters 0 to 7 form the PWD bytes, the rest the PACK
        // bytes.
        if (isHex(pwdPackInput.text.toString().trim()) && pwdPackInput.text.toString().trim().length == 12) {
            val pwdHex = pwdPackInput.text.toString().trim().slice(IntRange(0, 7))
            val pwdData = toBytes(pwdHex)

            // The slice runs from index 8 to the end, which after the length check is always
            // indices 8 to 11.
            val packHex = pwdPackInput.text.toString().trim().slice(IntRange(8, pwdPackInput.text.toString().trim().length - 1))
            val packData = toBytes(packHex)

            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            // Progress 11 gives 16, sent as 0; progress 0 gives 5.
            val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            val message = messageInput.text.toString().trim()

            // A missing swc_toggle throws on the next line, outside the try, so the exception
            // reaches the caller.
            val readOnlyToggle = view.findViewById<SwitchCompat>(R.id.swc_toggle)
            val readOnly = readOnlyToggle.isChecked

            try {
                val command = NtagWriteTextWithPasswordBytesCommand(
                        safeTimeoutParameter.toByte(),
                        readOnly,
                        pwdData,
                        packData,
                        message
                )
                TappyService.send(command, context)
            } catch (ex: Exception) {
                // Errors in building or sending are printed, and the click still counts as
                // handled.
                ex.printStackTrace()
            }
            return true
        } else {
            return false
        }
    }
}
