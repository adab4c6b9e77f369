package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.AppCompatSeekBar
import app.command.TappyTagHandshakeCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import util.HexUtils

/**
 * Builds a TappyTagHandshakeCommand from the message field and timeout slider, then sends it. Returns false
 * only when a non-empty message is not hex.
 */
class SendMessageClickListener(val container: View,
                               val context: Context) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            val etMessage = container.findViewById<View>(R.id.et_message) as? EditText
            val messageAsString = etMessage?.text?.toString()

            val sbTimeout = container.findViewById<View>(R.id.sb_timeout_selection) as? AppCompatSeekBar

            // slider position plus 5 seconds; anything outside 0..15 means no timeout
            var timeoutSec: Int = 5 + (sbTimeout?.progress ?: 11)
            // With the slider missing, progress defaults to 11, giving 16, which is out of range
            // and becomes 0.
            if (timeoutSec < 0 || timeoutSec >= 16) {
                timeoutSec = 0
            }

            // An empty message with no timeout sends a TappyTagHandshakeCommand built with its defaults.
            if ((messageAsString == null || messageAsString.isEmpty()) && timeoutSec == 0) {
                val command = TappyTagHandshakeCommand()
                TappyService.sendCommand(command, context)

            } else if (messageAsString != null && messageAsString.isNotEmpty()) {
                if (HexUtils.isHexString(messageAsString)) {
                    val messageAsBytes = HexUtils.hexStringToByteArray(messageAsString)
                    val command = TappyTagHandshakeCommand(messageAsBytes, timeoutSec)
                    TappyService.sendCommand(command, context)
                } else {
                    return false
                }
            } else {
                // An empty message with a nonzero timeout sends a record that sets only the
                // timeout.
                TappyService.sendCommand(TappyTagHandshakeCommand(timeout = timeoutSec), context)
            }
        } catch (e: Exception) {
            // failures while reading the form or sending are ignored
        }
        return true
    }
}
