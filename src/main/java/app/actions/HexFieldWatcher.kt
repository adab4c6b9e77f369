/*
 * Text watcher that only flags input and never changes it. The layout shows a hex-byte error
 * whenever the trimmed text fails HexUtils.isHexString, and the error is cleared otherwise or when
 * the text is null.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher

import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R

import util.HexUtils

class HexFieldWatcher(private val layout: TextInputLayout, private val context: Context) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        // Because of the trim, leading or trailing spaces alone never raise the error.
        if(s == null || HexUtils.isHexString(s.toString().trim())) {
            layout.error = null
        }
        else {
            layout.error = context.getString(R.string.error_must_be_hex_byte)
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
