/*
 * String extensions that forward to HexUtils for Kotlin call sites.
 */
package hex

import util.HexUtils

fun String.isHex(): Boolean = HexUtils.isHexString(this)

fun String.asHexToByteArray(): ByteArray = HexUtils.hexStringToByteArray(this)
