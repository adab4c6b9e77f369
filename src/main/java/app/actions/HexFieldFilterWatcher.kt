/*
 * Text watcher that strips every character other than uppercase A to F and 0 to 9 from a field,
 * and keeps the layout's hex error in step with what remains.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R

import util.HexUtils

class HexFieldFilterWatcher(private val editText: EditText, private val layout: TextInputLayout, private val context: Context) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString() ?: return
        // Lowercase letters are removed rather than uppercased, so typing "ab" leaves an empty
        // field.
        val filteredText = "[^A-F0-9]".toRegex().replace(text, "")
        if(text != filteredText) {
            // setText fires this watcher again with the filtered text, which then reaches the
            // error branches below.
            editText.setText(filteredText)
        } else if(text.isNotEmpty() && !HexUtils.isHexString(text)) {
            layout.error = context.getString(R.string.error_must_be_hex)
        }
        else {
            layout.error = null
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
