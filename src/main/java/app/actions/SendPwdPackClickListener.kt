/*
 * Checks that the input is 12 hex characters and splits it into a PWD part and a PACK part, each
 * converted by toBytes. It then reads the timeout slider and sends an
 * NtagReadNdefWithPasswordBytesCommand through TappyService.send. Input is validated before
 * anything else, so only well-formed text reaches the slider lookup and the send.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.ntag.NtagReadNdefWithPasswordBytesCommand
import app.util.isHex
import app.util.toBytes
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class SendPwdPackClickListener(
        private val pwdPackInput: EditText,
        private val view: View,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        // Requires exactly 12 hex digits: characters 0 to 7 are the PWD, 8 to 11 the PACK.
        val pwdPack = pwdPackInput.text.toString().trim()
        if (!isHex(pwdPack) || pwdPack.length != 12) {
            // Malformed input returns false so the dialog stays open.
            return false
        }
        // slice with an IntRange includes both ends, so 0..7 takes 8 characters and 8..11 takes 4.
        // For example, "0123456789AB" gives "01234567" and "89AB".
        val pwdData = toBytes(pwdPack.slice(IntRange(0, 7)))
        val packData = toBytes(pwdPack.slice(IntRange(8, 11)))

        val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        // Progress 0 to 10 maps to 5 to 15; progress 11, or a missing slider, gives 16.
        val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
        // 16 is the "infinite" slider position, sent as 0
        val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
            0
        } else timeoutParameter

        // Send failures are only printed; valid input still returns true.
        try {
            val command = NtagReadNdefWithPasswordBytesCommand(
                    safeTimeoutParameter.toByte(),
                    pwdData,
                    packData
            )
            TappyService.send(command, context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return true
    }
}
