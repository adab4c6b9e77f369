/*
 * Reads the start page, end page and timeout slider from the dialog view at click time, and sends
 * a PageRangeCommand through TappyService.send. A missing picker sends page 0. Any exception while
 * finding views or sending is printed and swallowed, so the handler always returns true and the
 * dialog closes.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.SeekBar
import app.command.PageRangeCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

/**
 * Sends a page-range read with the start and end pages of the two byte pickers.
 */
internal class SendPageRangeClickListener(
        private val view: View,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            val startPage = view.findViewById<View>(R.id.bpv_start_page) as? BytePickerView
            val endPage = view.findViewById<View>(R.id.bpv_end_page) as? BytePickerView

            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            // Progress 0 to 10 gives 5 to 15; position 11 or no slider gives 16, sent as 0.
            val timeoutParameter = 5 + (timeoutSelectionSeekbar?.progress ?: 11)
            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            // toByte keeps the low eight bits, so page 200 goes out as byte 0xC8, which reads as
            // -56 in a signed Byte.
            val command = PageRangeCommand(
                    safeTimeoutParameter.toByte(),
                    (startPage?.value ?: 0).toByte(),
                    (endPage?.value ?: 0).toByte()
            )
            TappyService.send(command, context)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return true
    }
}
