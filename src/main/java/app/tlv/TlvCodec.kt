/*
 * Gives the TLV code one place to turn an int into four bytes, delegating to ByteConversions.
 */
package app.tlv

import wristband.ByteConversions

object TlvCodec {
    /** 4 bytes, big-endian. */
    fun intToArray(value: Int): ByteArray = ByteConversions.intToBytes(value)
}
