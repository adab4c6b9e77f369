/*
 * Carries no data: toBytes returns a fresh empty array and fromBytes ignores its input.
 */
package app.packet.sliced

import command.TappyRequest

class EmptyPacket(): TappyRequest() {

    override fun toBytes(): ByteArray {
        return byteArrayOf()
    }

    override fun fromBytes(payload: ByteArray) {

    }

    override fun commandId(): Byte {
        return 0x01
    }

    companion object
}
