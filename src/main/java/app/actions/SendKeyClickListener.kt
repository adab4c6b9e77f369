/*
 * Turns a click into a key-protected tag command. It reads a 32-character hex key, derives a
 * timeout from the sb_timeout_selection slider, picks the command class that matches type and
 * hands the request to TappyService. An invalid key returns false before anything is built. Once
 * the key passes, the method returns true even if building or sending the command throws.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.payload.UnlockReadAccessCommand
import app.payload.UnlockWriteAccessCommand
import app.payload.LockReadAccessCommand
import app.payload.LockWriteAccessCommand
import app.payload.PermaLockNdefWriteAccessCommand
import app.payload.StMicroReadNdefWithPasswordCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import command.TappyRequest
import util.HexUtils

class SendKeyClickListener(
        val keyField: EditText,
        val container: View,
        val type: Class<*>,
        val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        val keyAsString = keyField.text.toString().trim()
        // Length is checked after trimming, so surrounding spaces are allowed, but any other
        // length, such as 30 or 34 characters, is refused.
        if (!HexUtils.isHexString(keyAsString) || keyAsString.length != 32) {
            return false
        }


        val keyAsBytes = HexUtils.hexStringToByteArray(keyAsString)

        val timeout = container.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        // Slider progress p gives p + 5, so 3 becomes 8. With no SeekBar under that id, the
        // default 11 gives 16, which the next line turns into 0.
        val progress = (timeout?.progress ?: 11) + 5
        val timeoutSec = if (progress >= 0 && progress != 16) progress else 0

        try {
            // Each listed class builds its own payload; any other class falls through to
            // StMicroReadNdefWithPasswordCommand.
            val request : TappyRequest = when (type) {
                LockReadAccessCommand::class.java -> {
                    LockReadAccessCommand(timeoutSec.toByte(), keyAsBytes)
                }
                LockWriteAccessCommand::class.java -> {
                    LockWriteAccessCommand(timeoutSec.toByte(), keyAsBytes)
                }
                UnlockReadAccessCommand::class.java -> {
                    UnlockReadAccessCommand(timeoutSec.toByte(), keyAsBytes)
                }
                UnlockWriteAccessCommand::class.java -> {
                    UnlockWriteAccessCommand(timeoutSec.toByte(), keyAsBytes)
                }
                PermaLockNdefWriteAccessCommand::class.java -> {
                    PermaLockNdefWriteAccessCommand(timeoutSec.toByte(), keyAsBytes)
                }
                else -> {
                    StMicroReadNdefWithPasswordCommand(timeoutSec.toByte(), keyAsBytes)
                }
            }

            TappyService.sendCommand(request, context)
        } catch (e: Exception) {
            // Failures are only printed, so the caller still gets true.
            e.printStackTrace()
        }
        return true
    }
}
