package app.actions

import android.content.Context
import android.view.View
import android.widget.SeekBar
import app.basic.DefaultCommand
import app.checkin.ReadCheckinCardUidCommand
import app.command.EmptyPayloadCommand
import app.packet.prefixed.OptionalBytePacket
import app.packet.prefixed.OptionalBytePacketAlt
import app.payload.StatusMessage
import ble.payload.ByteValue5
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService

/**
 * Builds the command picked by its class; each gets only the timeout byte.
 */
internal class CommandTypeSender(
        private val view: View,
        private val commandType: Class<*>,
        private val context: Context
) : ClickHandler {
    override fun handleClick(v: View): Boolean {
        try {
            val timeoutSelectionSeekbar = view.findViewById<View>(R.id.sb_timeout_selection) as? SeekBar
            // Progress 0 to 10 gives 5 to 15; position 11 or no slider gives 16, sent as 0.
            val timeoutParameter = 5 + (timeoutSelectionSeekbar?.progress ?: 11)
            // 16 is the "infinite" slider position, sent as 0
            val safeTimeoutParameter = if (timeoutParameter < 0 || timeoutParameter == 16) {
                0
            } else timeoutParameter

            // Matches the exact class by equality; subclasses and unlisted types fall back to
            // DefaultCommand.
            val command = when(commandType) {
                // Only this command also takes a payload, sent empty.
                EmptyPayloadCommand::class.java -> EmptyPayloadCommand(
                        safeTimeoutParameter.toByte(),
                        ByteArray(0))
                ByteValue5::class.java -> ByteValue5(
                        safeTimeoutParameter.toByte())
                StatusMessage::class.java -> StatusMessage(
                        safeTimeoutParameter.toByte())
                ReadCheckinCardUidCommand::class.java -> ReadCheckinCardUidCommand(
                        safeTimeoutParameter.toByte())
                OptionalBytePacketAlt::class.java -> OptionalBytePacketAlt(
                        safeTimeoutParameter.toByte())
                OptionalBytePacket::class.java -> OptionalBytePacket(
                        safeTimeoutParameter.toByte())
                else -> DefaultCommand(
                        safeTimeoutParameter.toByte())
            }

            TappyService.send(command, context)
            return true
        } catch (ex: Exception) {
            // Errors are swallowed and the click is still reported as handled.
            return true
        }
    }

}
