/*
 * Filters text the same way as HexInputWatcher but has no length cap. On every edit the text is
 * uppercased and stripped of anything outside A-F and 0-9, and the layout error is set or cleared.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import app.util.isHex
import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R
import java.util.Locale

internal class HexTextWatcher(
        private val input: EditText,
        private val context: Context,
        private val layout: TextInputLayout):
        TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val text = s.toString()
            val newText = text.toUpperCase(Locale.ROOT)
                    .replace("[^A-F0-9]".toRegex(), "")

            if (text != newText) {
                // This setText re-enters afterTextChanged; the second pass sees matching text and
                // only updates the error, so the loop ends. For example "a b" becomes "AB".
                input.setText(newText)
            } else if (!isHex(text.trim())) {
                layout.error = context.getString(R.string.error_must_be_hex_byte)
            } else {
                layout.error = null
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
