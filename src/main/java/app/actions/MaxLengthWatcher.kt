/*
 * Shows an error on a TextInputLayout while its text is longer than maxLength and clears it once
 * the text fits; the text itself is never cut.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R

class MaxLengthWatcher(
    private val maxLength: Int,
    private val layout: TextInputLayout,
    private val context: Context
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val str = s.toString()



            if (str.length > 0 && str.length > maxLength) {
                // The message comes from one fixed string resource, whatever maxLength is.
                layout.error = context.getString(R.string.error_must_be_less_than_16)
            } else {
                // Setting null removes any error left by an earlier, longer text.
                layout.error = null
            }

        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
