/*
 * Turns a tag-length-value payload into a WristbandState and remembers the payload so encode can
 * send back the same bytes. After a length check, decode splits the payload with TlvParser and
 * pulls each field out by tag. ByteConversions turns the values into integers, and two single-byte
 * codes map to ScratchState and TopupConfigurationSupport. wristbandState is set only once every
 * field has been read, so a failure at any step leaves it as it was.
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

class WristbandStateMessage : TappyCommand() {
    /**
     * Reading this before the first successful decode throws UninitializedPropertyAccessException.
     */
    lateinit var wristbandState: WristbandState
        private set
    var rawPayload: ByteArray = ByteArray(0)
        private set

    /**
     * Echoes the array from the last decode by reference; before any decode it is empty.
     */
    override fun encode(): ByteArray = rawPayload

    override fun decode(payload: ByteArray) {
        // The block throws CommandException itself, so a payload under 3 bytes fails with CommandException,
        // not IllegalArgumentException.
        require(payload.size >= 3) { throw CommandException("Payload too short") }
        // This call is not inside the try, so its exceptions are not turned into
        // WristbandParseException.
        val tlvs = TlvParser.parse(payload)
        // Assigned before field extraction, so a decode that fails later still replaces the bytes
        // encode returns.
        rawPayload = payload

        try {
            val serialNumber = TlvParser.requireTlv(tlvs, 12).value
            val model = TlvParser.requireTlv(tlvs, 14).value
            // Indexing needs a model value of at least two bytes; a shorter one throws an index
            // exception that the catch does not handle.
            val hardwareVersionMajor = model[0]
            val hardwareVersionMinor = model[1]
            // Tags 15, 47 and 70 are the only ones read with findTlv, so they are the only fields
            // that may be null.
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
            // The first byte of tag 48 picks the state: 0 to 3 map in order, and anything else,
            // including a byte read as negative, throws InvalidScratchStateException.
            val scratchState = when (TlvParser.requireTlv(tlvs, 48).value[0].toInt()) {
                0 -> ScratchState.Unscratched
                1 -> ScratchState.Scratched
                2 -> ScratchState.Pending
                3 -> ScratchState.Voided
                else -> throw InvalidScratchStateException()
            }
            // Tag 49 works the same way with three accepted codes, 0 to 2. Any other code throws
            // InvalidTopupSupportException.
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

            // Positional arguments must follow the WristbandState constructor order. The fixed
            // false is the sixteenth, right after serialFrequency.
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
            // Only TlvParseException becomes WristbandParseException; other exceptions from the
            // reads above propagate unchanged.
            throw WristbandParseException()
        }
    }

    override fun commandCode(): Byte = 0x07

    companion object
}
