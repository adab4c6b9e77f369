/*
 * Keeps the second check-in field to digits and a valid range across repeated passes. A pass
 * either cuts the text to maxLength, or strips non-digits, or, when neither changes anything, sets
 * or clears the layout's error by range. Each rewrite calls setText, which re-enters
 * afterTextChanged, so the final pass sees settled text. For example, with maxLength 5, "4x5"
 * becomes "45" on the first pass and is validated on the second.
 */
package app.actions

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R

/**
 * Keeps the field to digits and flags values outside 0..65535.
 */
class SecondCheckinWatcher (
    private val maxLength: Int,
    private val editText: EditText,
    private val context: Context,
    private val layout: TextInputLayout
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val str = s.toString()

            if(s.length > maxLength)
            {
                // Over-long text is cut to maxLength characters, for example "123456" becomes
                // "12345" when maxLength is 5.
                val truncatedText = str.substring(0,maxLength)

                editText.setText(truncatedText)
            }else {
                // Signs and separators are dropped too, so "-7" becomes "7" and "6.5" becomes
                // "65".
                var subbed = str.replace("[^0-9]".toRegex(), "")
                subbed = subbed.uppercase()

                if (str != subbed) {
                    // setText re-runs this watcher, so validation happens on the rewritten text.
                    editText.setText(subbed)
                } else {
                    // An empty field also gets the error.
                    if (str.isNotEmpty() && str.toInt() >= 0 && str.toInt() <= 65535 ){
                        layout.error = null
                    } else {
                        layout.error = context.getString(R.string.error_must_be_integer)
                    }
                }
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
