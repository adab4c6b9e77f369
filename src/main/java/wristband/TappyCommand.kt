/*
 * Bridges CommandMessage to whichever method spelling a subclass implements. The final overrides
 * route the code through commandId, the payload through toBytes and parsing through fromBytes. The
 * family always comes from ExtendedCommandRouter.family, so a subclass can't change it.
 */
package wristband

import protocol.CommandMessage

/**
 * Base of family {0x00, 0x09}. Subclasses override either toBytes/fromBytes or encode/decode, and
 * commandId or commandCode; each spelling defaults to the other, so a subclass must override one
 * of each pair.
 */
abstract class TappyCommand : CommandMessage {
    /**
     * With neither method of a pair overridden, the two defaults call each other until the stack
     * overflows.
     */
    open fun toBytes(): ByteArray = encode()
    open fun encode(): ByteArray = toBytes()
    open fun fromBytes(payload: ByteArray): Unit = decode(payload)
    open fun decode(payload: ByteArray): Unit = fromBytes(payload)
    open fun commandId(): Byte = commandCode()
    open fun commandCode(): Byte = commandId()

    final override fun getCommandFamily(): ByteArray = ExtendedCommandRouter.family
    final override fun getCommandCode(): Byte = commandId()
    final override fun getPayload(): ByteArray = toBytes()
    final override fun parsePayload(payload: ByteArray) = fromBytes(payload)
}
