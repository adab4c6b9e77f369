/*
 * A command without a payload: encode yields no bytes and decode ignores whatever it receives.
 */
package app.wristband

import wristband.TappyCommand

class EmptyMessage : TappyCommand() {
    override fun encode(): ByteArray = byteArrayOf()

    override fun decode(payload: ByteArray) {
        // No payload
    }

    override fun commandCode(): Byte = 0x01

    companion object
}
