/*
 * Wraps a ByteArrayOutputStream with helpers for single bytes, 16-bit values and byte arrays.
 */
package app.bytestring

import java.io.ByteArrayOutputStream

/** A growable byte buffer; numbers are written big-endian. */
class ByteBufferWriter {
    private val out = ByteArrayOutputStream()

    /** Writes the low 8 bits. */
    fun writeByte(value: Int) = out.write(value)

    /** Writes the low 16 bits, high byte first. */
    fun writeShort(value: Int) {
        // write(Int) keeps only the low 8 bits, so 0x1234 is written as 0x12 and then 0x34.
        out.write(value shr 8)
        out.write(value)
    }

    fun writeBytes(bytes: ByteArray) = out.write(bytes, 0, bytes.size)

    fun toByteArray(): ByteArray = out.toByteArray()
}
