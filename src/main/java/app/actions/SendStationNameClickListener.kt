/*
 * Reads the station name from et_message inside container at click time and, when it is 1 to
 * maxLength characters long, sends it as a SetStationNameCommand through TappyService.sendCommand.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText
import app.standalone.SetStationNameCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

class SendStationNameClickListener(
        val container: View,
        val maxLength: Int,
        val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            // If et_message is absent, the lookup yields null and the next line throws on .text.
            // The catch below absorbs that, so nothing is sent.
            val etMessage = container.findViewById<EditText>(R.id.et_message)
            val messageAsString = etMessage.text.toString()

            // Empty messages and messages longer than maxLength characters return false without
            // sending.
            if(messageAsString.length > maxLength || messageAsString.isEmpty())
            {
                return false
            }

            val messageCommand = SetStationNameCommand(messageAsString)
            TappyService.sendCommand(messageCommand, context)
        } catch (e: Exception) {
            // failures while reading the form or sending are ignored
        }
        // Returns true even after a caught exception.
        return true
    }
}
