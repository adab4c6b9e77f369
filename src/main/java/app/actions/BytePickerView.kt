/*
 * Gives the platform number picker a fixed 0..255 range and keeps its own copy of the value-change
 * listener, so step can call that listener after changing the value from code.
 */
package app.actions

import android.content.Context
import android.util.AttributeSet
import android.widget.NumberPicker

/**
 * A picker of one byte value, 0..255. step moves it by one and tells the value-change listener,
 * as a user's scroll would.
 */
class BytePickerView(context: Context, attrs: AttributeSet?) : NumberPicker(context, attrs) {
    /**
     * Copy of the last listener passed to setOnValueChangedListener, which step calls; null until
     * one is set.
     */
    private var valueChangeListener: OnValueChangeListener? = null

    init {
        minValue = 0
        maxValue = 255
    }

    override fun setOnValueChangedListener(onValueChangedListener: OnValueChangeListener?) {
        super.setOnValueChangedListener(onValueChangedListener)
        valueChangeListener = onValueChangedListener
    }

    fun step(up: Boolean) {
        val oldValue = value
        value = if (up) oldValue + 1 else oldValue - 1
        // value is read back after the set, so the listener gets what the picker kept at either
        // end of the range rather than oldValue plus or minus one.
        valueChangeListener?.onValueChange(this, oldValue, value)
    }
}
