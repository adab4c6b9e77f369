/*
 * Version query message with command id 0xFF and an empty body in both directions.
 */
package app.packet.prefixed

import wristband.TappyCommand

/**
 * Carries no payload; fromBytes ignores whatever bytes it receives.
 */
class GetWristcoinLibraryVersionCommand: TappyCommand() {

    override fun toBytes(): ByteArray {
        return byteArrayOf()
    }

    override fun fromBytes(payload: ByteArray) {

    }

    override fun commandId(): Byte {
        // 0xFF is outside Byte's range, so toByte() wraps it to -1.
        return 0xFF.toByte()
    }

    companion object
}
