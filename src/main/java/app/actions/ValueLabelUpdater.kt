/*
 * Mirrors a seek bar into a label as a one-based count: progress 0 shows "1" and progress 4 shows
 * "5".
 */
package app.actions

import android.widget.SeekBar
import android.widget.TextView

internal class ValueLabelUpdater(private val label: TextView): SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        label.text = (progress+1).toString()
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
    }

    override fun onStopTrackingTouch(seekBar: SeekBar?) {
    }
}
