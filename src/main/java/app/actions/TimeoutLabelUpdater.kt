/*
 * Shows the timeout chosen on a seek bar. Progress below 11 is shown as progress plus 5 seconds,
 * so 0 reads 5 and 10 reads 15. Higher progress uses the infinite label, matching the senders,
 * where progress 11 yields 16 and is sent as 0.
 */
package app.actions

import android.content.Context
import android.widget.SeekBar
import android.widget.TextView
import com.calremex.bletappyexample.R

internal class TimeoutLabelUpdater(private val label: TextView,
                                   private val context: Context): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (progress < 11) {
            label.text = context.getString(R.string.parameter_value_seconds, progress + 5)
        } else {
            label.text = context.getString(R.string.parameter_value_infinite)
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }

}
