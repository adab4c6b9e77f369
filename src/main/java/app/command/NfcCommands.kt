/*
 * Builds the NFC family's request messages as byte payloads. Each class fixes a one-byte command
 * code, and an abstract base owns each shared layout, so subclasses differ only in the code they
 * pass up. getPayload serializes the current field values, and parsePayload reverses it by
 * overwriting the fields of an existing instance in place. That is why every field is a var and
 * every constructor argument has a default. A payload shorter than a layout's fixed header raises
 * CommandException before any field changes.
 */
package app.command

import app.base.ByteCommand
import app.family.NfcFamilyMarker
import command.CommandException

class GetNfcLibraryVersionCommand : AppCommand(0x01)

class StopNfcCommand : AppCommand(0x06)

/** Payload: timeout, polling mode. */
abstract class ScanCommand(code: Byte, var timeout: Byte, var pollingMode: Byte) : AppCommand(code) {
    /**
     * Always exactly two bytes with the timeout first; e.g. timeout 10 and polling mode 1 give
     * {0x0A, 0x01}.
     */
    override fun getPayload(): ByteArray = byteArrayOf(timeout, pollingMode)

    override fun parsePayload(payload: ByteArray) {
        // Bytes past the second are ignored, so a three-byte payload parses the same as its first
        // two bytes.
        if (payload.size < 2) throw CommandException("Payload too short")
        timeout = payload[0]
        pollingMode = payload[1]
    }
}

/**
 * The four scan commands share ScanCommand's layout and differ only in their codes, 0x02 through
 * 0x05.
 */
class ScanNdefCommand(timeout: Byte = 0, pollingMode: Byte = 0) : ScanCommand(0x02, timeout, pollingMode)

class ContinuousModeCommand(timeout: Byte = 0, pollingMode: Byte = 0) : ScanCommand(0x03, timeout, pollingMode)

class ScanTagCommand(timeout: Byte = 0, pollingMode: Byte = 0) : ScanCommand(0x04, timeout, pollingMode)

class ContinuousCommand(timeout: Byte = 0, pollingMode: Byte = 0) : ScanCommand(0x05, timeout, pollingMode)

/** Payload: timeout, then the UTF-8 text. */
abstract class TextCommand(code: Byte, var timeout: Byte, var text: String) : AppCommand(code) {
    /**
     * The text uses Kotlin's default UTF-8 encoding with no length byte or terminator, so it
     * always runs to the end of the payload.
     */
    override fun getPayload(): ByteArray = byteArrayOf(timeout) + text.toByteArray()

    override fun parsePayload(payload: ByteArray) {
        if (payload.isEmpty()) throw CommandException("Payload too short")
        timeout = payload[0]
        // A one-byte payload yields empty text, and decodeToString replaces malformed UTF-8 by
        // default instead of throwing.
        text = payload.decodeToString(startIndex = 1)
    }
}

/** Writes a text record to a tag. */
class TextMessageCommand(timeout: Byte = 0, text: String = "") : TextCommand(0x07, timeout, text)

/** Emulates a tag holding a text record. */
class EmulateTextCommand(timeout: Byte = 0, text: String = "") : TextCommand(0x0F, timeout, text)

/** Payload: timeout, URI prefix code (app.actions.encodeUri), then the rest of the URI. */
abstract class UriCommand(code: Byte, var timeout: Byte, var uriCode: Byte, var uri: ByteArray) : AppCommand(code) {
    /**
     * The URI bytes are appended as given, so the payload is 2 plus uri.size bytes long.
     */
    override fun getPayload(): ByteArray = byteArrayOf(timeout, uriCode) + uri

    override fun parsePayload(payload: ByteArray) {
        if (payload.size < 2) throw CommandException("Payload too short")
        timeout = payload[0]
        uriCode = payload[1]
        // sliceArray copies, so the parsed uri does not share storage with the incoming payload;
        // exactly two bytes give an empty uri.
        uri = payload.sliceArray(2 until payload.size)
    }
}

/** Writes a URI record to a tag. */
class WriteUriCommand(timeout: Byte = 0, uriCode: Byte = 0, uri: ByteArray = ByteArray(0)) :
    UriCommand(0x08, timeout, uriCode, uri)

/** Emulates a tag holding a URI record. */
class EmulateUriCommand(timeout: Byte = 0, uriCode: Byte = 0, uri: ByteArray = ByteArray(0)) :
    UriCommand(0x10, timeout, uriCode, uri)

/** Payload: timeout, then the data as given. */
abstract class TimeoutDataCommand(code: Byte, var timeout: Byte, var data: ByteArray) : AppCommand(code) {
    /**
     * The data has no length byte, so its end is the end of the payload.
     */
    override fun getPayload(): ByteArray = byteArrayOf(timeout) + data

    override fun parsePayload(payload: ByteArray) {
        if (payload.isEmpty()) throw CommandException("Payload too short")
        timeout = payload[0]
        // A one-byte payload leaves data empty.
        data = payload.sliceArray(1 until payload.size)
    }
}

/** Locks a tag. */
class LockTagCommand(timeout: Byte = 0, data: ByteArray = ByteArray(0)) : TimeoutDataCommand(0x09, timeout, data)

/** TappyTag handshake: the timeout (low byte), then the message to hand over. */
class TappyTagHandshakeCommand(message: ByteArray = ByteArray(0), timeout: Int = 0) :
    TimeoutDataCommand(0x0A, timeout.toByte(), message)

/** Payload: timeout, poll interval, poll-off-only flag (1 or 0). */
class AutoPollCommand(var timeout: Byte = 0, var pollInterval: Byte = 0, var pollOffOnly: Boolean = false) : AppCommand(0x0B) {
    override fun getPayload(): ByteArray = byteArrayOf(timeout, pollInterval, if (pollOffOnly) 1 else 0)

    override fun parsePayload(payload: ByteArray) {
        if (payload.size < 3) throw CommandException("Payload too short")
        timeout = payload[0]
        pollInterval = payload[1]
        // Only a byte of exactly 1 reads as true; 0, 2 or any other value reads as false.
        pollOffOnly = payload[2].toInt() == 1
    }
}

/** The byte is the poll interval. */
class AutoPollNdefCommand(pollInterval: Byte = 0) : ByteCommand(NfcFamilyMarker.FAMILY_MARKER, 0x0C, pollInterval)

/** The byte is the timeout. */
class DispatchTagsCommand(timeout: Byte = 0) : ByteCommand(NfcFamilyMarker.FAMILY_MARKER, 0x0D, timeout)

/** The continuous form of DispatchTagsCommand, also sent; the byte is the timeout. */
class DispatchTagsResponse(timeout: Byte = 0) : ByteCommand(NfcFamilyMarker.FAMILY_MARKER, 0x0E, timeout)
