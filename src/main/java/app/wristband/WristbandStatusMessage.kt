/*
 * Parses a tag-length-value payload into a WristbandState and keeps the original bytes so that
 * encode can return them as they are. decode rejects short input and splits the rest with
 * TlvParser. It then reads each field by tag, converting values to integers through
 * ByteConversions and mapping two single-byte codes to enums. Tags 15, 47 and 70 may be missing
 * and give null, while all other tags are read with requireTlv. wristbandState is written only
 * after every read succeeds.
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

class WristbandStatusMessage : TappyCommand() {
    /**
     * lateinit, so access before a successful decode throws UninitializedPropertyAccessException.
     */
    lateinit var wristbandState: WristbandState
        private set
    var rawPayload: ByteArray = ByteArray(0)
        private set

    /**
     * Returns the stored array itself, which is empty until decode runs.
     */
    override fun encode(): ByteArray = rawPayload

    override fun decode(payload: ByteArray) {
        // CommandException is thrown from inside the block for payloads below 3 bytes.
        require(payload.size >= 3) { throw CommandException("Payload too short") }
        // Runs before the try block, so a failure here is not rethrown as WristbandParseException.
        val tlvs = TlvParser.parse(payload)
        // Set ahead of the field reads, so when one of them throws, encode returns the new bytes
        // but wristbandState is unchanged.
        rawPayload = payload

        try {
            val serialNumber = TlvParser.requireTlv(tlvs, 12).value
            val model = TlvParser.requireTlv(tlvs, 14).value
            // A model value shorter than two bytes throws an index exception here, outside the
            // translated exception type.
            val hardwareVersionMajor = model[0]
            val hardwareVersionMinor = model[1]
            // A null result from findTlv short-circuits the safe calls, leaving the optional field
            // null.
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
            // Just the first value byte is checked; because toInt is signed, 0x80 becomes -128 and
            // throws InvalidScratchStateException.
            val scratchState = when (TlvParser.requireTlv(tlvs, 48).value[0].toInt()) {
                0 -> ScratchState.Unscratched
                1 -> ScratchState.Scratched
                2 -> ScratchState.Pending
                3 -> ScratchState.Voided
                else -> throw InvalidScratchStateException()
            }
            // Accepts only codes 0, 1 and 2. Any other code throws InvalidTopupSupportException,
            // which the catch below does not intercept.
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

            // The constructor takes positional arguments whose order must not change. The false
            // literal is the sixteenth, and quantityOfFareRecords comes after journeyStartTime.
            wristbandState = WristbandState(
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
            // Converts only Tlv.TlvParseException; enum and index exceptions reach the caller
            // unchanged.
            throw WristbandParseException()
        }
    }

    override fun commandCode(): Byte = 0x02

    companion object
}
