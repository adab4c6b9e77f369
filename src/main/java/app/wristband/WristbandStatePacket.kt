/*
 * Decodes a TLV-encoded wristband status payload (command code 6) into a WristbandState. It keeps
 * the raw bytes, so toBytes returns them unchanged. fromBytes parses the payload into a TLV list
 * and then reads each field by tag. Required tags go through getTlv, while tags 15, 47 and 70 go
 * through findTlv and become null when absent. Counters are converted with
 * ByteConversions.bytesToInt, and tags 48 and 49 map their first byte onto enums.
 * resultingWristbandState is lateinit, so reading it before a successful fromBytes throws.
 */
package app.wristband

import app.tlv.Tlv
import app.tlv.TlvParser
import command.CommandException
import wristband.ByteConversions
import wristband.ScratchState
import wristband.TappyCommand
import wristband.TopupConfigurationSupport
import wristband.InvalidScratchStateException
import wristband.InvalidTopupSupportException
import wristband.WristbandState
import wristband.WristbandParseException

class WristbandStatePacket: TappyCommand() {
    override fun commandCode(): Byte {
        return 6;
    }

    lateinit var resultingWristbandState: WristbandState
        private set
    var rawPayload: ByteArray = byteArrayOf()
    private set

    override fun toBytes(): ByteArray {
        return rawPayload;
    }
    override fun fromBytes(payload: ByteArray) {
        if (payload.size < 3)
            throw CommandException("Payload too short")

        val tlvList = TlvParser.parse(payload)
        // rawPayload is set only after parse returns, so a failed parse keeps the previous bytes.
        // A failure later in the try block leaves the new rawPayload next to the old
        // resultingWristbandState.
        this.rawPayload = payload

        // Only Tlv.TlvParseException raised inside this block becomes WristbandParseException. The
        // enum exceptions, index errors and anything thrown by the parse call above propagate
        // unchanged.
        try {
            val uid = TlvParser.getTlv(tlvList, 12).value
            // Tag 14 holds the version: byte 0 is the major version and byte 1 the minor. A value
            // shorter than two bytes throws ArrayIndexOutOfBoundsException, which the catch does
            // not convert.
            val version_major = TlvParser.getTlv(tlvList, 14).value[0]
            val version_minor = TlvParser.getTlv(tlvList, 14).value[1]
            val loyaltyID = TlvParser.findTlv(tlvList, 15)?.let { ByteConversions.bytesToInt(it.value) }
            val balanceCredits = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 16).value )
            val balanceDebits = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 17).value )
            val balanceReversals = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 18).value )
            val creditCount = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 20).value )
            val debitCredits = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 21).value )
            val debitCount = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 22).value )
            val reversalDebits = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 23).value )
            val reversalCount = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 6).value )
            val reversalRequestsCount = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 19).value )
            val completedTransactionCount = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 24).value )
            val cardDeactivatedCount = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 43).value )
            // Only the first byte of tag 48 is read. For example, 0x02 gives Pending, and 0x04 or
            // any negative byte such as 0xFF (-1) throws InvalidScratchStateException.
            val scratchState = when (TlvParser.getTlv(tlvList, 48).value[0].toInt()) {
                0x00 -> ScratchState.Unscratched
                0x01 -> ScratchState.Scratched
                0x02 -> ScratchState.Pending
                0x03 -> ScratchState.Voided
                else -> throw InvalidScratchStateException()
            }

            // The first byte of tag 49 is mapped the same way. For example, 0x01 gives
            // Unsupported, and anything outside 0x00 to 0x02 throws InvalidTopupSupportException.
            val topupConfigurationSupport = when (TlvParser.getTlv(tlvList, 49).value[0].toInt()) {
                0x00 -> TopupConfigurationSupport.Supported
                0x01 -> TopupConfigurationSupport.Unsupported
                0x02 -> TopupConfigurationSupport.Unknown
                else -> throw InvalidTopupSupportException()
            }

            val rewardPoints = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 54).value )

            val preloadedPoints = TlvParser.findTlv(tlvList, 47)?.let { ByteConversions.bytesToInt(it.value) }

            val tag55 = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 55).value )
            val tag56 = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 56).value )
            val tag57 = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 57).value )
            val tag64 = ByteConversions.bytesToInt(TlvParser.getTlv(tlvList, 64).value )

            val tag70 = TlvParser.findTlv(tlvList, 70)?.let { ByteConversions.bytesToInt(it.value) }

            // The arguments are positional, so their order must match WristbandState's constructor
            // rather than the order the tags are read. For example, rewardPoints comes after
            // tag64, and the sixteenth argument is the constant false rather than a tag value.
            resultingWristbandState = WristbandState(uid,
                version_major,
                version_minor,
                loyaltyID,
                balanceCredits,
                balanceDebits,
                balanceReversals,
                creditCount,
                debitCredits,
                debitCount,
                reversalDebits,
                reversalCount,
                reversalRequestsCount,
                completedTransactionCount,
                cardDeactivatedCount,
                false,
                preloadedPoints,
                scratchState,
                topupConfigurationSupport,
                tag55,
                tag56,
                tag57,
                tag64,
                rewardPoints,
                tag70
            )
        } catch (e: Tlv.TlvParseException) {
            // This exception is built without arguments, so the TLV error's message is not carried
            // along.
            throw WristbandParseException()
        }
    }

    companion object Defaults {
    }
}
