/*
 * Sends NtagReadNdefWithPasswordStringCommand with the seek bar timeout and a trimmed password
 * string. An empty password returns false before anything else. Otherwise the command is built and
 * sent inside a try whose errors are only printed, and true is returned.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.ntag.NtagReadNdefWithPasswordStringCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class TimeoutTextSender(
        private val passwordInput: EditText,
        private val view: View,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        if (passwordInput.text.toString().trim().isEmpty()) {
            return false
        }

        val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        // A missing seek bar counts as progress 11, so the byte sent is 0; progress 4 sends 9.
        val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
        // 16 is the "infinite" slider position, sent as 0
        val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
            0
        } else timeoutParameter

        try {
            val command = NtagReadNdefWithPasswordStringCommand(
                    safeTimeoutParameter.toByte(),
                    passwordInput.text.toString().trim()
            )
            TappyService.send(command, context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return true
    }
}
