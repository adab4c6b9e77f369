/*
 * Guards a password key field in ordered steps, and each rewriting step returns because its
 * setText re-runs afterTextChanged on the new text. Text is cut to limit first, and then non-hex
 * characters are removed after uppercasing. Unchanged text is then checked: an isHexString failure
 * or fewer than 32 characters set the error, and anything else clears it.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R

import java.util.Locale

import util.HexUtils

/**
 * limit caps the length, while the minimum checked below is the fixed value 32, not limit.
 */
class PasswordKeyWatcher(private val limit: Int, private val editText: EditText, val context: Context, private val layout: TextInputLayout) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        // Text over limit characters is cut to limit characters. setText runs this watcher again on
        // the shorter text.
        if(text.length > limit) {
            val truncatedText = text.substring(0, limit)
            editText.setText(truncatedText)
            return
        }
        // Uppercases and drops anything outside 0-9 and A-F, so "ab 1g" becomes "AB1". Returning
        // leaves validation to the rerun that setText causes.
        val filteredText = "[^A-F0-9]".toRegex().replace(text.uppercase(Locale.ROOT), "")
        if (text != filteredText) {
            editText.setText(filteredText)
            return
        }
        // By this point the text holds only uppercase hex digits and is no longer than limit.
        if(!HexUtils.isHexString(text.trim())) {
            layout.error = context.getString(R.string.error_must_be_hex_byte)
            return
        }
        // Exactly 32 hex characters is the only length that clears the error.
        if(text.length < 32) {
            layout.error = context.getString(R.string.error_password_must_be_32)
            return
        }
        layout.error = null
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
