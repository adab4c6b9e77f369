/*
 * Follows the same flow as the single-key listener, with an optional hex data field added. Both
 * inputs are validated first, and any rejection returns false before anything is sent.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.payload.StMicroWriteNdefWithPasswordCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import util.HexUtils

/**
 * Sends a StMicroWriteNdefWithPasswordCommand built from a 32-hex-character key, optional hex data and the timeout
 * slider.
 */
class SendKeyOptionalClickListener(
        val keyField: EditText,
        val optionalField: EditText,
        val container: View,
        val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        val keyAsString = keyField.text.toString().trim()
        if (!HexUtils.isHexString(keyAsString) || keyAsString.length != 32) {
            return false
        }


        val keyAsBytes = HexUtils.hexStringToByteArray(keyAsString)

        val additionalDataString = optionalField.text.toString().trim()
        // An empty data field is accepted; only non-empty text that is not hex is refused.
        if(additionalDataString.length > 0 && !HexUtils.isHexString(additionalDataString))
        {
            return false
        }

        // Empty data is passed as a zero-length array rather than null, so the command receives
        // bytes in both branches.
        val additionalDataBytes = if(additionalDataString.isEmpty()) {
            ByteArray(0)
        } else {
            HexUtils.hexStringToByteArray(additionalDataString)
        }

        val timeout = container.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        val progress = (timeout?.progress ?: 11) + 5
        // Position 11, or no slider, yields 16 and becomes 0; every other non-negative sum, such
        // as 20, is used as is.
        val timeoutSec = if (progress >= 0 && progress != 16) progress else 0

        try {
            val request = StMicroWriteNdefWithPasswordCommand(timeoutSec.toByte(), keyAsBytes, additionalDataBytes)

            TappyService.sendCommand(request, context)
        } catch (e: Exception) {
            // Exceptions are printed and swallowed, so the result stays true.
            e.printStackTrace()
        }
        return true
    }
}
