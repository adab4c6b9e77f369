package wristband

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * Converts an Int into its 4 bytes using the big-endian order
 * @return byte array converted result
 */
fun Int.toByteArray(): ByteArray {
    // Example: 1 gives [0, 0, 0, 1].
    val result = ByteBuffer.allocate(Int.SIZE_BYTES)
    result.order(ByteOrder.BIG_ENDIAN)
    result.putInt(this)
    return result.array()
}

/**
 * Converts a UUID into a byte array using the big-endian order
 * @return byte array converted result
 */
fun UUID.toByteArray(): ByteArray {
    // 16 bytes, with the most significant half first, matching the usual UUID byte layout.
    val bb = ByteBuffer.allocate(Long.SIZE_BYTES * 2)
    bb.order(ByteOrder.BIG_ENDIAN)
    bb.putLong(mostSignificantBits)
    bb.putLong(leastSignificantBits)
    return bb.array()
}

//   offset: offset in byte array that to start converting from (default start)
//   returns: int created from byte array
fun ByteArray.toInt(offset: Int = 0): Int =
    ByteBuffer.wrap(this).getInt(offset)

/**
 * The conversions above under the names the wristband messages call.
 */
object ByteConversions {
    fun intToBytes(i: Int): ByteArray = i.toByteArray()

    fun uuidToBytes(u: UUID): ByteArray = u.toByteArray()

    /** Reads 4 bytes from offset; fewer throw IndexOutOfBoundsException. */
    fun bytesToInt(b: ByteArray, offset: Int = 0): Int = b.toInt(offset)
}
