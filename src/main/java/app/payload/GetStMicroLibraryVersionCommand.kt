/*
 * Request with command type 0xFE and no body; each encode call returns a new empty array.
 */
package app.payload

import command.TappyRequest

class GetStMicroLibraryVersionCommand() : TappyRequest() {

    /**
     * Carries no body, and decode ignores its input, so any payload is accepted.
     */
    override fun encode(): ByteArray {
        return ByteArray(0)
    }

    override fun decode(payload: ByteArray) {
        return
    }

    override fun commandType(): Byte {
        return 0xFE.toByte()
    }

    companion object
}
