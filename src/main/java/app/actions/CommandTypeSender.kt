/*
 * Builds one command from a class token chosen at construction and sends it through TappyService
 * when the click handler runs. The timeout comes from the sb_timeout_selection seek bar in the
 * given view. It is offset by 5 and passed as a single byte to whichever constructor the class
 * matches. Every path returns true, including a thrown exception, so a caller such as
 * DialogShowListener dismisses its dialog even when building or sending fails.
 */
package app.actions

import android.content.Context
import android.view.View
import android.widget.SeekBar
import app.command.DetectMifareClassicCommand
import app.standalone.ReadCheckinCardUidCommand
import app.command.LockTagCommand
import app.packet.prefixed.CloseoutWristbandCommand
import app.packet.prefixed.GetWristbandStatusCommand
import app.payload.GetI2cSettingCommand
import ble.payload.DetectHceTargetCommand
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

internal class CommandTypeSender(
        private val view: View,
        private val commandType: Class<*>,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            // A missing seek bar is treated as progress 11, which gives 16 and so the infinite
            // value; progress 3 gives 8.
            val timeoutParameter = 5 + (timeoutSelectionSeekbar?.progress ?: 11)
            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            // Matches the exact class by equality; subclasses and unlisted types fall back to
            // DetectMifareClassicCommand.
            val command = when(commandType) {
                // LockTagCommand is the only type given a second argument, an empty byte array.
                LockTagCommand::class.java -> LockTagCommand(
                        safeTimeoutParameter.toByte(),
                        ByteArray(0))
                DetectHceTargetCommand::class.java -> DetectHceTargetCommand(
                        safeTimeoutParameter.toByte())
                GetI2cSettingCommand::class.java -> GetI2cSettingCommand(
                        safeTimeoutParameter.toByte())
                ReadCheckinCardUidCommand::class.java -> ReadCheckinCardUidCommand(
                        safeTimeoutParameter.toByte())
                GetWristbandStatusCommand::class.java -> GetWristbandStatusCommand(
                        safeTimeoutParameter.toByte())
                CloseoutWristbandCommand::class.java -> CloseoutWristbandCommand(
                        safeTimeoutParameter.toByte())
                else -> DetectMifareClassicCommand(
                        safeTimeoutParameter.toByte())
            }

            TappyService.send(command, context)
            return true
        } catch (ex: Exception) {
            return true
        }
    }

}
