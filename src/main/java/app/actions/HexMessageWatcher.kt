/*
 * Filters a hex message field to uppercase hex digits as it changes, and shows an error when the
 * cleaned text fails HexUtils.isHexString. A change that needs filtering only rewrites the text.
 * The setText it calls runs afterTextChanged again, and that second pass finds nothing to filter
 * and does the check. Unlike the key watchers, nothing here caps the length.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R
import util.HexUtils

/**
 * Holds the field it rewrites and the layout whose error it sets or clears.
 */
class HexMessageWatcher(
    private val editText: EditText,
    private val context: Context,
    private val layout: TextInputLayout
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val str = s.toString()
            // Uppercasing first lets lowercase a-f survive the filter, so "ab:12" becomes "AB12".
            val subbed = str.uppercase().replace("[^A-F0-9]".toRegex(), "")

            if (str != subbed) {
                // setText re-fires this watcher, and the error check runs on that pass.
                editText.setText(subbed)
            } else {
                // Shows the error whenever HexUtils.isHexString rejects the cleaned text.
                if (!HexUtils.isHexString(str.trim())) {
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
