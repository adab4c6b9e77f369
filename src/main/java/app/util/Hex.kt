/*
 * Thin top-level wrappers over HexUtils for checking and converting hex strings.
 */
package app.util

import util.HexUtils

fun isHex(s: String): Boolean = HexUtils.isHexString(s)

fun toBytes(s: String): ByteArray = HexUtils.hexStringToByteArray(s)
