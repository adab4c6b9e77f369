/*
 * Keeps an EditText limited to maxLength characters of uppercase hex digits, and sets or clears
 * the error on its TextInputLayout.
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

internal class HexInputWatcher(
        private val maxLength: Int,
        private val input: EditText,
        private val context: Context,
        private val layout: TextInputLayout):
        TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val text = s.toString()
            // Text over maxLength characters is cut to its first maxLength characters.
            if (text.length > maxLength) {
                // setText fires this watcher again, so the cut text is uppercased and filtered on
                // the next pass; with maxLength 4, "ab1z9" becomes "ab1z" and then "AB1".
                input.setText(text.substring(0, maxLength))
            } else {
                val newText = text.toUpperCase(Locale.ROOT)
                        .replace("[^A-F0-9]".toRegex(), "")

                if (text != newText) {
                    input.setText(newText)
                } else if (!isHex(text.trim())) {
                    layout.error = context.getString(R.string.error_must_be_hex_byte)
                } else {
                    layout.error = null
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

}
