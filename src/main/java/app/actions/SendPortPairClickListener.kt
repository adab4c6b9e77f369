package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import basic.GetCheckinsCommand
import com.calremex.experiments.rancheria.business.TappyService

class SendPortPairClickListener(
    val portA: EditText,
    val portB: EditText,
    val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {


        var textContentA = portA.text.toString()
        var textContentB = portB.text.toString()

        // Both ports are required; if either is empty, nothing is sent.
        if(textContentA.isEmpty() || textContentB.isEmpty()) {
            return false
        } else {

            // toInt runs outside the try, so both fields must already hold digits only. Each port
            // must fall within 0..65535.
            if(textContentA.toInt() < 0 || textContentA.toInt() > 65535 )
            {
                return false
            } else {
                if(textContentB.toInt() < 0 || textContentB.toInt() > 65535 )
                {
                    return false
                } else {
                    try {
                        // Ports are passed in field order, A then B.
                        var message = GetCheckinsCommand(textContentA.toInt(),textContentB.toInt())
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
