/*
 * Holds one type-length-value record and writes it into a ByteBufferWriter. The constructor
 * rejects types or value lengths above 0xFEFF, so writeTo can encode each one either as a single
 * byte or as the 0xFF marker followed by a short. Equality and hashing use the value's contents,
 * so two records with equal bytes match in sets and maps.
 */
package app.tlv

import app.bytestring.ByteBufferWriter

class Tlv(
    val type: Int,
    val value: ByteArray
) {

    init {
        if (type > 0xFEFF) {
            throw IllegalArgumentException("Unsupported type amount - type too large")
        }

        if (value.size > 0xFEFF) {
            throw IllegalArgumentException("Unsupported type amount - length too large")
        }
    }

    class TlvException : Exception {
        constructor() : super() {
        }

        constructor(message: String) : super(message) {
        }
    }

    class TlvParseException(message: String) : Exception(message) {
    }

    fun writeTo(buf: ByteBufferWriter) {

        if (type > 0xFEFF) {
            throw IllegalArgumentException("Unsupported type amount - type too large")
        }

        // Types up to 0xFE fit in one byte. 0xFF is the marker for the longer form, so type 0xFE
        // writes one byte and type 0xFF writes three.
        if (type > 0xFE) {
            buf.writeByte(0xFF)
            buf.writeShort(type)
        } else {
            buf.writeByte(type)
        }

        if (value.size > 0xFEFF) {
            throw IllegalArgumentException("Unsupported type amount - length too large")
        }

        // The length uses the same rule. A 300-byte value gets the 0xFF marker followed by a short
        // length, then the 300 value bytes.
        if (value.size > 0xFE) {
            buf.writeByte(0xFF)
            buf.writeShort(value.size)
        } else {
            buf.writeByte(value.size)
        }

        buf.writeBytes(value)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as Tlv

        if (type != other.type) return false
        if (!value.contentEquals(other.value)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type
        result = 31 * result + value.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "TLV(typeVal=$type, value=${value.contentToString()})"
    }
}
