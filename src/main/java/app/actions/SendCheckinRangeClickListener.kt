/*
 * Reads two check-in numbers and, when both are present and within 0..65535, builds a
 * GetCheckinsCommand and hands it to TappyService.sendCommand. The Boolean result follows
 * ClickHandler. Missing or out-of-range input returns false and keeps the dialog open. Once a send
 * is attempted the result is true, even if building or sending threw, since that exception is only
 * printed.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import app.standalone.GetCheckinsCommand
import com.calremex.experiments.rancheria.business.TappyService

/**
 * The fields are read at click time, so the values sent are the ones showing when the button is
 * pressed.
 */
class SendCheckinRangeClickListener(
    val firstCheckinField: EditText,
    val secondCheckinField: EditText,
    val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {


        var firstCheckinText = firstCheckinField.text.toString()
        var secondCheckinText = secondCheckinField.text.toString()

        // Both check-ins are required; if either is empty, nothing is sent.
        if(firstCheckinText.isEmpty() || secondCheckinText.isEmpty()) {
            return false
        } else {

            // toInt runs outside the try, so both fields must already hold digits only. Each
            // check-in must fall within 0..65535.
            if(firstCheckinText.toInt() < 0 || firstCheckinText.toInt() > 65535 )
            {
                return false
            } else {
                if(secondCheckinText.toInt() < 0 || secondCheckinText.toInt() > 65535 )
                {
                    return false
                } else {
                    try {
                        // Check-ins are passed in field order, first then second.
                        var message = GetCheckinsCommand(firstCheckinText.toInt(),secondCheckinText.toInt())
                        TappyService.sendCommand(message, context)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
            }

        }



    }
}
