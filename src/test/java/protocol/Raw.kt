/*
 * Raw returns its fixed parts and ignores parsePayload. hex strips spaces before converting.
 */
package protocol

/** A frame as a reader delivers it: family, code and payload only. */
class Raw(private val family: ByteArray, private val code: Int, private val payload: ByteArray = ByteArray(0)) : CommandMessage {
    override fun getCommandFamily() = family
    override fun getCommandCode() = code.toByte()
    override fun getPayload() = payload
    override fun parsePayload(payload: ByteArray) {}
}

fun hex(s: String): ByteArray = util.HexUtils.hexStringToByteArray(s.replace(" ", ""))
