/*
 * Sends a password-change command for NDEF access. It needs the current key and the new key, each
 * 32 hex characters, and reads the timeout from the same slider as the other listeners. The type
 * argument only chooses between a read and a write password change, and the request is then passed
 * to TappyService.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.payload.ChangeReadNdefPasswordCommand
import app.payload.ChangeWriteNdefPasswordCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import command.TappyRequest
import util.HexUtils

class SendKeyPairClickListener(
        val currentField: EditText,
        val newField: EditText,
        val container: View,
        val type: Class<*>,
        val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        val currentKeyAsString = currentField.text.toString().trim()
        // Both keys are checked before either is converted, so a bad new key stops the click with
        // false even when the current key is fine.
        if (!HexUtils.isHexString(currentKeyAsString) || currentKeyAsString.length != 32) {
            return false
        }


        val newKeyAsString = newField.text.toString().trim()
        if (!HexUtils.isHexString(newKeyAsString) || newKeyAsString.length != 32) {
            return false
        }

        val currentKeyAsBytes = HexUtils.hexStringToByteArray(currentKeyAsString)
        val newKeyAsBytes = HexUtils.hexStringToByteArray(newKeyAsString)

        val timeout = container.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        val progress = (timeout?.progress ?: 11) + 5
        // For progress 0 the value is 5; the default 11 gives 16, which is sent as 0.
        val timeoutSec = if (progress >= 0 && progress != 16) progress else 0

        try {
            // Any type other than ChangeReadNdefPasswordCommand builds a ChangeWriteNdefPasswordCommand.
            val request : TappyRequest = if (type == ChangeReadNdefPasswordCommand::class.java) {
                ChangeReadNdefPasswordCommand(timeoutSec.toByte(),currentKeyAsBytes, newKeyAsBytes)
            } else {
                ChangeWriteNdefPasswordCommand(timeoutSec.toByte(),currentKeyAsBytes, newKeyAsBytes)
            }

            TappyService.sendCommand(request, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return true
    }
}
