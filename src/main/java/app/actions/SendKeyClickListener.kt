package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import app.payload.PasswordAuthRequest
import app.payload.PasswordAuthResponse
import app.payload.PasswordRequest
import app.payload.PasswordResponse
import app.payload.SecureRequest
import app.payload.TypedPasswordMessage
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import command.TappyRequest
import util.HexUtils

/**
 * Sends one of several key payloads, chosen by type, built from a 32-hex-character key and the
 * timeout slider.
 */
class SendKeyClickListener(
        val keyField: EditText,
        val container: View,
        val type: Class<*>,
        val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        val keyAsString = keyField.text.toString().trim()
        // The key must be exactly 32 hex characters, which is 16 bytes; otherwise false is
        // returned and nothing is sent.
        if (!HexUtils.isHexString(keyAsString) || keyAsString.length != 32) {
            return false
        }


        val keyAsBytes = HexUtils.hexStringToByteArray(keyAsString)

        val timeout = container.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
        val progress = (timeout?.progress ?: 11) + 5
        // Progress plus 5, where only negative values and 16 map to 0. The default 11 gives 16, so
        // it becomes 0.
        val timeoutSec = if (progress >= 0 && progress != 16) progress else 0

        try {
            // Each listed class builds its own payload; any other class falls through to
            // TypedPasswordMessage.
            val request : TappyRequest = when (type) {
                PasswordRequest::class.java -> {
                    PasswordRequest(timeoutSec.toByte(), keyAsBytes)
                }
                PasswordResponse::class.java -> {
                    PasswordResponse(timeoutSec.toByte(), keyAsBytes)
                }
                PasswordAuthRequest::class.java -> {
                    PasswordAuthRequest(timeoutSec.toByte(), keyAsBytes)
                }
                PasswordAuthResponse::class.java -> {
                    PasswordAuthResponse(timeoutSec.toByte(), keyAsBytes)
                }
                SecureRequest::class.java -> {
                    SecureRequest(timeoutSec.toByte(), keyAsBytes)
                }
                else -> {
                    TypedPasswordMessage(timeoutSec.toByte(), keyAsBytes)
                }
            }

            TappyService.sendCommand(request, context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Returns true even when building or sending threw.
        return true
    }
}
