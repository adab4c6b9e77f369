/*
 * Defines the standalone family's requests, each tied to the family marker and its own code
 * through FamilyCommand. Commands with arguments turn them into big-endian bytes in getPayload and
 * read them back in parsePayload, which updates the fields in place. Commands without arguments
 * override nothing here.
 */
package app.standalone

import app.base.ByteCommand
import app.base.FamilyCommand
import app.family.StandaloneFamilyMarker
import command.CommandException

/** Base of the standalone check-in family. Numbers go as big-endian unsigned shorts. */
abstract class StandaloneCommand(code: Byte) : FamilyCommand(StandaloneFamilyMarker.FAMILY_MARKER, code) {
    /**
     * Keeps only the low 16 bits: 300 gives 01 2C, and 65536 gives 00 00.
     */
    protected fun shortBytes(value: Int): ByteArray = byteArrayOf((value shr 8).toByte(), value.toByte())

    /**
     * Each byte is masked to 0..255 before shifting, so FF FE reads as 65534 rather than a
     * negative number; offset + 1 must lie inside the array.
     */
    protected fun readShort(payload: ByteArray, offset: Int): Int =
        ((payload[offset].toInt() and 0xFF) shl 8) or (payload[offset + 1].toInt() and 0xFF)
}

class GetCheckinCountCommand : StandaloneCommand(0x01)

/** Reads the check-ins numbered first..second (each 0..65535). */
class GetCheckinsCommand(var first: Int = 0, var second: Int = 0) : StandaloneCommand(0x02) {
    override fun getPayload(): ByteArray = shortBytes(first) + shortBytes(second)

    override fun parsePayload(payload: ByteArray) {
        // Bytes past the first four are ignored; first = 1 and second = 10 travel as 00 01 00 0A.
        if (payload.size < 4) throw CommandException("Payload too short")
        first = readShort(payload, 0)
        second = readShort(payload, 2)
    }
}

class GetStandaloneFamilyVersionCommand : StandaloneCommand(0x03)

class GetStationInfoCommand : StandaloneCommand(0x04)

class GetStandaloneTimeAndDateCommand : StandaloneCommand(0x05)

/** Payload: timeout. */
class ReadCheckinCardUidCommand(timeout: Byte = 0) : ByteCommand(StandaloneFamilyMarker.FAMILY_MARKER, 0x06, timeout)

class ResetCheckinsCommand : StandaloneCommand(0x07)

/** Sets the station id (0..65535). */
class SetStationIdCommand(var stationId: Int = 0) : StandaloneCommand(0x08) {
    override fun getPayload(): ByteArray = shortBytes(stationId)

    override fun parsePayload(payload: ByteArray) {
        if (payload.size < 2) throw CommandException("Payload too short")
        stationId = readShort(payload, 0)
    }
}

/** Sets the station name (UTF-8, up to 16 characters). */
class SetStationNameCommand(var name: String = "") : StandaloneCommand(0x09) {
    /**
     * toByteArray and decodeToString both use UTF-8, so a name survives the round trip.
     */
    override fun getPayload(): ByteArray = name.toByteArray()

    override fun parsePayload(payload: ByteArray) {
        // Any length is accepted, and an empty payload gives an empty name.
        name = payload.decodeToString()
    }
}

/** Payload: 7 bytes: year - 2000, month 1-12, day, hour, minute, second, weekday. */
class SetDateTimeCommand(var body: ByteArray = ByteArray(7)) : StandaloneCommand(0x0A) {
    override fun getPayload(): ByteArray = body

    override fun parsePayload(payload: ByteArray) {
        if (payload.size < 7) throw CommandException("Payload too short")
        // The whole received array is kept, extra bytes included, so getPayload may return more
        // than seven bytes.
        body = payload
    }
}
