/*
 * Decodes a tag-length-value payload into a WristbandState and keeps the raw bytes, which encode
 * returns unchanged. decode checks the length and splits the payload with TlvParser. It then reads
 * each field by tag, converting the values to integers with ByteConversions and turning two
 * one-byte codes into enums. Tags 15, 47 and 70 are read with findTlv and may yield null, while
 * every other tag goes through requireTlv. resultingWristbandState is assigned only after all
 * fields are read.
 */
package app.wristband

import app.tlv.Tlv
import app.tlv.TlvParser
import command.CommandException
import wristband.ByteConversions
import wristband.InvalidScratchStateException
import wristband.InvalidTopupSupportException
import wristband.ScratchState
import wristband.TappyCommand
import wristband.TopupConfigurationSupport
import wristband.WristbandParseException
import wristband.WristbandState

class ResultingWristbandStateMessage : TappyCommand() {
    lateinit var resultingWristbandState: WristbandState
        private set
    var rawPayload: ByteArray = ByteArray(0)
        private set

    /**
     * Returns the rawPayload field itself: an empty array before any decode, afterwards the same
     * array last given to decode.
     */
    override fun encode(): ByteArray = rawPayload

    override fun decode(payload: ByteArray) {
        // A payload shorter than 3 bytes fails with the CommandException thrown inside the block.
        require(payload.size >= 3) { throw CommandException("Payload too short") }
        // Parsing sits outside the try block, so anything it throws reaches the caller
        // unconverted.
        val tlvs = TlvParser.parse(payload)
        // Stored before the fields are read, so when a field read fails, encode already returns
        // this payload while resultingWristbandState keeps its earlier value or stays
        // uninitialised.
        rawPayload = payload

        try {
            val serialNumber = TlvParser.requireTlv(tlvs, 12).value
            val model = TlvParser.requireTlv(tlvs, 14).value
            // The model value must hold at least two bytes: byte 0 is the hardware major version,
            // byte 1 the minor.
            val hardwareVersionMajor = model[0]
            val hardwareVersionMinor = model[1]
            // When findTlv yields null, the safe calls skip the conversion and the field stays
            // null instead of failing.
            val firmwareVersionMinor = TlvParser.findTlv(tlvs, 15)?.value?.let { ByteConversions.bytesToInt(it) }
            val customerCode = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 16).value)
            val electronicFingerprint = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 17).value)
            val balance = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 18).value)
            val topsLeft = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 20).value)
            val firmwareVersionMajor = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 21).value)
            val vasp = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 22).value)
            val markupFare = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 23).value)
            val discountFare = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 6).value)
            val singleZoneFare = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 19).value)
            val entryLimit = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 24).value)
            val serialFrequency = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 43).value)
            // Only the first value byte counts, and toInt keeps its sign, so 0xFF becomes -1 and
            // falls to the else branch. InvalidScratchStateException is not caught below.
            val scratchState = when (TlvParser.requireTlv(tlvs, 48).value[0].toInt()) {
                0 -> ScratchState.Unscratched
                1 -> ScratchState.Scratched
                2 -> ScratchState.Pending
                3 -> ScratchState.Voided
                else -> throw InvalidScratchStateException()
            }
            val topupConfigurationSupport = when (TlvParser.requireTlv(tlvs, 49).value[0].toInt()) {
                0 -> TopupConfigurationSupport.Supported
                1 -> TopupConfigurationSupport.Unsupported
                2 -> TopupConfigurationSupport.Unknown
                else -> throw InvalidTopupSupportException()
            }
            val quantityOfFareRecords = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 54).value)
            val ticketTypeField = TlvParser.findTlv(tlvs, 47)?.value?.let { ByteConversions.bytesToInt(it) }
            val fareRecordNumberMax = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 55).value)
            val fareRecordNextNumber = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 56).value)
            val fareRecordNumberMin = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 57).value)
            val journeyStartTime = ByteConversions.bytesToInt(TlvParser.requireTlv(tlvs, 64).value)
            val grabFare = TlvParser.findTlv(tlvs, 70)?.value?.let { ByteConversions.bytesToInt(it) }

            // Arguments are positional, so their order must match the WristbandState constructor.
            // quantityOfFareRecords is read early but passed second to last, and the sixteenth
            // argument is always false.
            resultingWristbandState = WristbandState(
                serialNumber,
                hardwareVersionMajor,
                hardwareVersionMinor,
                firmwareVersionMinor,
                customerCode,
                electronicFingerprint,
                balance,
                topsLeft,
                firmwareVersionMajor,
                vasp,
                markupFare,
                discountFare,
                singleZoneFare,
                entryLimit,
                serialFrequency,
                false,
                ticketTypeField,
                scratchState,
                topupConfigurationSupport,
                fareRecordNumberMax,
                fareRecordNextNumber,
                fareRecordNumberMin,
                journeyStartTime,
                quantityOfFareRecords,
                grabFare,
            )
        } catch (_: Tlv.TlvParseException) {
            // Only Tlv.TlvParseException is translated here, so the enum exceptions and index
            // errors pass through as they are.
            throw WristbandParseException()
        }
    }

    override fun commandCode(): Byte = 0x04

    companion object
}
