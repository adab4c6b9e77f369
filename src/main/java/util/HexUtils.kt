/*
 * @JvmStatic lets Java call these as static methods. For example, decoding "0aFF" gives {0x0A,
 * -1}, because 0xFF overflows a signed byte. A trailing odd digit is dropped, since the array size
 * is length / 2.
 */
package util

/**
 * The hex helpers; app.util.isHex/toBytes and hex.isHex/asHexToByteArray call these.
 */
object HexUtils {
    /**
     * matches() must cover the whole string, so any stray character or an odd digit count fails.
     */
    private val HEX = Regex("([0-9A-Fa-f]{2})*")

    /** True for an even number of hex digits, either case; "" counts as hex (no bytes). */
    @JvmStatic
    fun isHexString(s: String): Boolean = HEX.matches(s)

    /** Each pair of hex digits becomes one byte. */
    @JvmStatic
    fun hexStringToByteArray(s: String): ByteArray = ByteArray(s.length / 2) { s.substring(2 * it, 2 * it + 2).toInt(16).toByte() }
}
