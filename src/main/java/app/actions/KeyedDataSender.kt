package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import androidx.appcompat.widget.SwitchCompat
import app.ntag.KeyedDataCommand
import app.util.isHex
import app.util.toBytes
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class KeyedDataSender(
        private val text: EditText,
        private val view: View,
        private val keyInput: EditText,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        // Requires exactly 12 hex digits: first 8 for the UID, last 4 for the NFC-A id.
        if (isHex(text.text.toString().trim()) && text.text.toString().trim().length == 12) {
            val uidBytes = text.text.toString().trim().slice(IntRange(0, 7))
            val uidData = toBytes(uidBytes)

            val nfcAIdBytes = text.text.toString().trim().slice(IntRange(8, text.text.toString().trim().length - 1))
            val nfcAIdData = toBytes(nfcAIdBytes)

            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            // No slider means position 11, giving 16, which is sent as 0.
            val timeoutParameter = (timeoutSelectionSeekbar?.progress ?: 11) + 5
            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            // The layout must contain swc_toggle; its state is the read-only flag.
            val readOnlyToggle = view.findViewById<SwitchCompat>(R.id.swc_toggle)
            val readOnly = readOnlyToggle.isChecked

            // Parsing runs outside the try, so an exception here escapes the click handler instead
            // of being printed.
            val (key, rest) = encodeUri(this.keyInput.text.toString().trim())
            val keyAsByte = key.toByte()
            val data = rest

            try {
                val command = KeyedDataCommand(
                        safeTimeoutParameter.toByte(),
                        readOnly,
                        uidData,
                        nfcAIdData,
                        keyAsByte,
                        data
                )
                // Send failures are only printed; valid input still returns true.
                TappyService.send(command, context)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return true
        } else {
            return false
        }
    }
}
