package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import basic.PortCommand
import com.calremex.experiments.rancheria.business.TappyService

class SendPortClickListener(
    val portField: EditText,
    val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {


        var textContent =portField.text.toString()

        // An empty field sends nothing and returns false.
        if(textContent.isEmpty()) {
            return false
        } else {

            // toInt runs outside the try, so the field must hold digits only. The port must fall
            // within 0..65535.
            if(textContent.toInt() < 0 || textContent.toInt() > 65535 )
            {
                return false
            } else {
                try {
                    var message = PortCommand(textContent.toInt())
                    TappyService.sendCommand(message, context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returns true even when building or sending threw.
                return true
            }
        }



    }
}
