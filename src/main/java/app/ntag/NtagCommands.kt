/*
 * Encodes and decodes the NTAG family messages, each a FamilyCommand under the NTAG marker with
 * codes 0x01 to 0x06. NtagCommand's helpers build the lock byte and the length-prefixed password.
 * need guards every read against a short payload, and readPassword steps past a password and
 * returns the offset where the next field starts. The string-password forms therefore have a
 * variable-length header, while the byte-password forms use fixed offsets.
 */
package app.ntag

import app.base.FamilyCommand
import app.family.NtagFamilyMarker
import command.CommandException

/**
 * Base of the NTAG 21x family. Layouts: timeout, then for writes the lock flag (1 or 0); a string
 * password goes as its length byte and UTF-8 bytes, a byte password as PWD (4 bytes) and PACK
 * (2 bytes); then the text (UTF-8) or the URI prefix code and the rest of the URI.
 */
abstract class NtagCommand(code: Byte) : FamilyCommand(NtagFamilyMarker.FAMILY_MARKER, code) {
    protected fun flag(b: Boolean): Byte = if (b) 1 else 0

    /**
     * The length byte counts UTF-8 bytes, not characters; e.g. "abc" becomes {3, 'a', 'b', 'c'},
     * and an empty password is the single byte 0.
     */
    protected fun withPassword(password: String): ByteArray = password.toByteArray().let { byteArrayOf(it.size.toByte()) + it }

    /** Checks that the payload holds at least size bytes. */
    protected fun need(payload: ByteArray, size: Int) {
        if (payload.size < size) throw CommandException("Payload too short")
    }

    /** Reads the length-prefixed password at offset; returns it and the offset after it. */
    protected fun readPassword(payload: ByteArray, offset: Int): Pair<String, Int> {
        need(payload, offset + 1)
        // First needs the length byte itself. E.g. offset 2 with payload[2] = 3 gives end 6, and
        // bytes 3..5 are decoded as the password.
        val end = offset + 1 + (payload[offset].toInt() and 0xFF)
        need(payload, end)
        return payload.decodeToString(offset + 1, end) to end
    }
}

class NtagReadNdefWithPasswordStringCommand(var timeout: Byte = 0, var password: String = "") : NtagCommand(0x01) {
    override fun getPayload(): ByteArray = byteArrayOf(timeout) + withPassword(password)

    override fun parsePayload(payload: ByteArray) {
        need(payload, 1)
        timeout = payload[0]
        // The read form has no lock byte, so the password starts at offset 1, and any bytes after
        // it are ignored.
        password = readPassword(payload, 1).first
    }
}

class NtagWriteTextWithPasswordStringCommand(
    var timeout: Byte = 0, var lock: Boolean = false, var password: String = "", var text: String = ""
) : NtagCommand(0x02) {
    /**
     * E.g. timeout 5, lock true, password "ab" and text "hi" give {5, 1, 2, 'a', 'b', 'h', 'i'}.
     */
    override fun getPayload(): ByteArray = byteArrayOf(timeout, flag(lock)) + withPassword(password) + text.toByteArray()

    override fun parsePayload(payload: ByteArray) {
        need(payload, 2)
        timeout = payload[0]
        // Only a lock byte of exactly 1 reads as true.
        lock = payload[1].toInt() == 1
        val (pwd, end) = readPassword(payload, 2)
        password = pwd
        text = payload.decodeToString(startIndex = end)
    }
}

class NtagWriteUriWithPasswordStringCommand(
    var timeout: Byte = 0, var lock: Boolean = false, var password: String = "", var uriCode: Byte = 0,
    var uri: ByteArray = ByteArray(0)
) : NtagCommand(0x03) {
    override fun getPayload(): ByteArray =
        byteArrayOf(timeout, flag(lock)) + withPassword(password) + uriCode + uri

    override fun parsePayload(payload: ByteArray) {
        need(payload, 2)
        timeout = payload[0]
        lock = payload[1].toInt() == 1
        val (pwd, end) = readPassword(payload, 2)
        // The URI prefix code must follow the password, so one byte past it is required; the rest
        // of the URI may be empty.
        need(payload, end + 1)
        password = pwd
        uriCode = payload[end]
        uri = payload.sliceArray(end + 1 until payload.size)
    }
}

class NtagReadNdefWithPasswordBytesCommand(
    var timeout: Byte = 0, var pwd: ByteArray = ByteArray(4), var pack: ByteArray = ByteArray(2)
) : NtagCommand(0x04) {
    /**
     * parsePayload reads fixed offsets, so pwd must be 4 bytes and pack 2 bytes for the 7-byte
     * result to read back.
     */
    override fun getPayload(): ByteArray = byteArrayOf(timeout) + pwd + pack

    override fun parsePayload(payload: ByteArray) {
        need(payload, 7)
        timeout = payload[0]
        pwd = payload.sliceArray(1..4)
        pack = payload.sliceArray(5..6)
    }
}

class NtagWriteTextWithPasswordBytesCommand(
    var timeout: Byte = 0, var lock: Boolean = false, var pwd: ByteArray = ByteArray(4),
    var pack: ByteArray = ByteArray(2), var text: String = ""
) : NtagCommand(0x05) {
    override fun getPayload(): ByteArray = byteArrayOf(timeout, flag(lock)) + pwd + pack + text.toByteArray()

    override fun parsePayload(payload: ByteArray) {
        // Eight fixed bytes: timeout, lock, PWD at 2..5 and PACK at 6..7. The text starts at 8 and
        // may be empty.
        need(payload, 8)
        timeout = payload[0]
        lock = payload[1].toInt() == 1
        pwd = payload.sliceArray(2..5)
        pack = payload.sliceArray(6..7)
        text = payload.decodeToString(startIndex = 8)
    }
}

class NtagWriteUriWithPasswordBytesCommand(
    var timeout: Byte = 0, var lock: Boolean = false, var pwd: ByteArray = ByteArray(4),
    var pack: ByteArray = ByteArray(2), var uriCode: Byte = 0, var uri: ByteArray = ByteArray(0)
) : NtagCommand(0x06) {
    override fun getPayload(): ByteArray = byteArrayOf(timeout, flag(lock)) + pwd + pack + uriCode + uri

    override fun parsePayload(payload: ByteArray) {
        // Nine fixed bytes, ending with the URI prefix code at index 8; the rest of the URI starts
        // at 9.
        need(payload, 9)
        timeout = payload[0]
        lock = payload[1].toInt() == 1
        pwd = payload.sliceArray(2..5)
        pack = payload.sliceArray(6..7)
        uriCode = payload[8]
        uri = payload.sliceArray(9 until payload.size)
    }
}
