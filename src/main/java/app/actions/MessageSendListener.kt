package app.actions

import android.content.Context
import android.view.View
import android.widget.EditText

import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

import message.MessageCommand
import util.HexUtils

class MessageSendListener(private val rootView: View, private val appContext: Context) : ClickHandler {

    override fun handleClick(v: View): Boolean {
        try {
            val mcEt = rootView.findViewById<View>(R.id.et_message) as? EditText
            val mcContents = mcEt?.text?.toString()

            // An empty or non-hex field sends nothing and returns false, so the dialog stays open.
            if(mcContents.isNullOrEmpty() || !HexUtils.isHexString(mcContents)) {
                return false
            }
            val bytes = HexUtils.hexStringToByteArray(mcContents)
            TappyService.sendCommand(
                    MessageCommand(bytes),
                    appContext)
            return true
        }
        catch (e: Exception) {
            return true
        }
    }
}
