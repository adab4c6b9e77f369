/*
 * Reads and builds the reader's NFC replies. TagFoundResponse is open and takes its code as a
 * parameter, so TagWrittenResponse reuses its layout under code 0x33. NdefFoundResponse needs a
 * UID length byte because a variable-length message follows the UID.
 */
package app.command

import command.CommandException

/** A tag was found. Layout: tag type byte, then the UID (the rest). Code 0x31. */
open class TagFoundResponse(code: Byte = 0x31) : AppCommand(code) {
    var tagType: Byte = 0
    var uid = ByteArray(0)

    override fun getPayload(): ByteArray = byteArrayOf(tagType) + uid

    override fun parsePayload(payload: ByteArray) {
        if (payload.isEmpty()) throw CommandException("Payload too short")
        tagType = payload[0]
        uid = payload.sliceArray(1 until payload.size)
    }
}

/** A write command wrote its tag. Same layout as TagFoundResponse, code 0x33. */
class TagWrittenResponse : TagFoundResponse(0x33)

/** A scan or write timed out with no tag. No payload, code 0x34. */
class ScanTimeoutResponse : AppCommand(0x34)

/**
 * An NDEF tag was read. Layout: tag type byte, UID length byte, the UID, then the raw NDEF message
 * (the rest). Code 0x32.
 */
class NdefFoundResponse : AppCommand(0x32) {
    var tagType: Byte = 0
    var uid = ByteArray(0)
    var ndefMessage = ByteArray(0)

    override fun getPayload(): ByteArray = byteArrayOf(tagType, uid.size.toByte()) + uid + ndefMessage

    override fun parsePayload(payload: ByteArray) {
        // Checks both the two header bytes and the declared UID length, with the length masked to
        // 0..255. E.g. {0x02, 0x04, u1, u2, u3, u4, n1} gives uidEnd 6, a four-byte UID and a
        // one-byte NDEF message. The same header with only three UID bytes throws instead.
        if (payload.size < 2 || payload.size < 2 + (payload[1].toInt() and 0xFF)) {
            throw CommandException("Payload too short")
        }
        val uidEnd = 2 + (payload[1].toInt() and 0xFF)
        tagType = payload[0]
        uid = payload.sliceArray(2 until uidEnd)
        ndefMessage = payload.sliceArray(uidEnd until payload.size)
    }
}
