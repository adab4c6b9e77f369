/*
 * Keeps an EditText in decimal form: after each edit it strips everything except digits and '.',
 * then trims anything past two digits after the first '.'.
 */
package app.actions

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class DecimalInputWatcher(
    private val editText: EditText
) : TextWatcher {
    override fun afterTextChanged(s: Editable?) {
        if (s != null) {
            val str = s.toString()
            var subbed = str.replace("[^0-9.]".toRegex(), "").uppercase()

            // keep at most two digits after the decimal point
            if(subbed.indexOf('.') != -1){
                if(subbed.length - subbed.indexOf('.') > 3){
                    // For "12.345", '.' is at 2 and 6 - 2 > 3, so the range 0..4 keeps "12.34".
                    subbed = subbed.substring(0..subbed.indexOf('.')+2)
                }
            }

            // The text is written back only when it changed, because setText calls this watcher
            // again; the second pass sees already filtered text and stops.
            if (str != subbed) {
                editText.setText(subbed)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
