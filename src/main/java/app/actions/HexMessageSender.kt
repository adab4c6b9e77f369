/*
 * Reads hex text from et_message, converts it with toBytes and sends it as a
 * TransceiveApduCommand.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import app.util.isHex
import app.util.toBytes
import ble.payload.TransceiveApduCommand
import com.calremex.experiments.rancheria.business.TappyService
import com.calremex.bletappyexample.R

internal class HexMessageSender(
        private val view: View,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            val dataInputEditText = view.findViewById<View>(R.id.et_message) as? EditText
            val hexString = dataInputEditText?.text?.toString()?.trim() ?: ""
            if (!isHex(hexString)) {
                // False keeps a dialog driven by DialogShowListener open for correction; a missing
                // field gives an empty string, which goes through the same check.
                return false
            }
            val data = toBytes(hexString)

            val command = TransceiveApduCommand(data)
            TappyService.send(command, context)

            return true
        } catch (ex: Exception) {
            // Conversion or send failures are swallowed and still count as handled.
            return true
        }
    }
}
