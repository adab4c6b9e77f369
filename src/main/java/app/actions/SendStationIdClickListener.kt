/*
 * Reads one station id from its field and, if it is present and within 0..65535, sends a
 * SetStationIdCommand through TappyService.sendCommand. Empty or out-of-range input returns false
 * and keeps the dialog open.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import app.standalone.SetStationIdCommand
import com.calremex.experiments.rancheria.business.TappyService

/**
 * The field is read at click time, not when the listener is built.
 */
class SendStationIdClickListener(
    val stationIdField: EditText,
    val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {


        var stationIdText =stationIdField.text.toString()

        // An empty field sends nothing and returns false.
        if(stationIdText.isEmpty()) {
            return false
        } else {

            // toInt runs outside the try, so the field must hold digits only. The station id must
            // fall within 0..65535.
            if(stationIdText.toInt() < 0 || stationIdText.toInt() > 65535 )
            {
                return false
            } else {
                try {
                    var message = SetStationIdCommand(stationIdText.toInt())
                    // This uses sendCommand, while the page, PWD/PACK and URI listeners use
                    // TappyService.send.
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
