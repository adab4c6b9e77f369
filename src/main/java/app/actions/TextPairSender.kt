/*
 * Writes a text message to an NTAG with a password string through
 * NtagWriteTextWithPasswordStringCommand. It reads the seek bar timeout, the trimmed message and
 * the swc_toggle switch, then builds and sends the command. Only building and sending are inside
 * the try.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import app.ntag.NtagWriteTextWithPasswordStringCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class TextPairSender(
        private val passwordInput: EditText,
        private val view: View,
        private val messageInput: EditText,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        // Only the password is required; the message may be blank and is passed as is.
        if (passwordInput.text.toString().trim().isEmpty()) {
            return false
        }

        val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        // With no seek bar, the default progress 11 gives 16, which becomes 0.
        val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
        // 16 is the "infinite" slider position, sent as 0
        val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
            0
        } else timeoutParameter

        val message = messageInput.text.toString().trim()

        // findViewById is not null-checked, so a layout without swc_toggle throws on the next
        // line.
        val saveAsSwitch = view.findViewById<SwitchCompat>(R.id.swc_toggle)
        val saveAsProtected = saveAsSwitch.isChecked

        try {
            val command = NtagWriteTextWithPasswordStringCommand(
                    safeTimeoutParameter.toByte(),
                    saveAsProtected,
                    passwordInput.text.toString().trim(),
                    message
            )
            TappyService.send(command, context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Reached after printed failures too, so only an empty password makes this method return
        // false.
        return true
    }
}
