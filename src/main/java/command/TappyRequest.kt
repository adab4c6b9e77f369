/*
 * Bridges CommandMessage to whichever method spelling a subclass implements. The final overrides
 * route the code through commandId, the payload through toBytes and parsing through fromBytes. The
 * family always comes from CommandRouter.family, so a subclass can't change it.
 */
package command

import protocol.CommandMessage

/**
 * Base of family {0x00, 0x08}. Subclasses override either toBytes/fromBytes/commandId or
 * encode/decode/commandType; each spelling defaults to the other, so a subclass must override
 * one of each pair.
 */
abstract class TappyRequest : CommandMessage {
    /**
     * With neither method of a pair overridden, the two defaults call each other until the stack
     * overflows.
     */
    open fun toBytes(): ByteArray = encode()
    open fun encode(): ByteArray = toBytes()
    open fun fromBytes(payload: ByteArray): Unit = decode(payload)
    open fun decode(payload: ByteArray): Unit = fromBytes(payload)
    open fun commandId(): Byte = commandType()
    open fun commandType(): Byte = commandId()

    final override fun getCommandFamily(): ByteArray = CommandRouter.family
    final override fun getCommandCode(): Byte = commandId()
    final override fun getPayload(): ByteArray = toBytes()
    final override fun parsePayload(payload: ByteArray) = fromBytes(payload)
}
