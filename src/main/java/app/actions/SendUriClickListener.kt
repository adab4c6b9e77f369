/*
 * Reads and trims the URI from et_message, reads the timeout slider, and turns the URI into a code
 * and data pair through encodeUri. It then builds either an EmulateUriCommand or a WriteUriCommand
 * from those three values and sends it with TappyService.send.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.command.EmulateUriCommand
import app.command.WriteUriCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

/**
 * Sends the URI typed in et_message: written to a tag, or emulated when the type is the emulate
 * command.
 */
internal class SendUriClickListener(
        private val view: View,
        private val commandType: Class<*>,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        val uriEditText = view.findViewById<View>(R.id.et_message) as? EditText
        val uri = uriEditText?.text?.toString()?.trim() ?: ""
        // A blank field returns false, so the dialog stays open and nothing is sent.
        if (uri.isEmpty()) {
            return false
        }

        val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        // No slider means position 11, giving 16, which is sent as 0.
        val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
        // 16 is the "infinite" slider position, sent as 0
        val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
            0
        } else timeoutParameter

        // encodeUri runs outside the try, so an exception from it is not caught here and reaches
        // the caller.
        val (code, data) = encodeUri(uri)

        // Send failures are only printed; the click still returns true.
        try {
            // commandType is compared by exact class, so only EmulateUriCommand::class.java
            // emulates; any other class, even a subclass, writes.
            val command = if (commandType == EmulateUriCommand::class.java) {
                EmulateUriCommand(safeTimeoutParameter.toByte(), code, data)
            } else {
                WriteUriCommand(safeTimeoutParameter.toByte(), code, data)
            }
            TappyService.send(command, context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return true
    }
}
