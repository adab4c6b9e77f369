/*
 * Reads a hex string from the message field, converts it to bytes and sends them in a
 * SetBootConfigurationCommand through TappyService. The returned Boolean tells the caller whether
 * to treat the click as done.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import app.system.SetBootConfigurationCommand
import util.HexUtils

class MessageSendListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
        try {
            val messageEditText = rootView.findViewById<View>(R.id.et_message) as? EditText
            val messageText = messageEditText?.text?.toString()

            // An empty or non-hex field sends nothing and returns false, so the dialog stays open.
            if(messageText.isNullOrEmpty() || !HexUtils.isHexString(messageText)) {
                return false
            }
            // The whole field is converted, and no length limit is applied here.
            val bytes = HexUtils.hexStringToByteArray(messageText)
            TappyService.sendCommand(
                    SetBootConfigurationCommand(bytes),
                    appContext)
            return true
        }
        catch (e: Exception) {
            // Exceptions from conversion or sending still count as a handled click.
            return true
        }
    }
}
