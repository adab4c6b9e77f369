/*
 * Request with command type 0x08 that carries a timeout and a 16-byte password. The 17-byte
 * encoding is kept in payload, which encode returns as is. A default-constructed instance encodes
 * to an empty array until decode fills it.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class StMicroReadNdefWithPasswordCommand() : TappyRequest() {
    var password = ByteArray(0)
        private set
    var timeout = 0.toByte()
        private set
    private var payload = ByteArray(0)

    /**
     * The password must be exactly 16 bytes. The payload is then the timeout byte followed by it, 17
     * bytes.
     */
    constructor(timeout: Byte, password: ByteArray) : this() {
        this.timeout = timeout
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        // E.g. timeout 0x0A gives {0x0A} followed by the 16 password bytes.
        this.payload = byteArrayOf(timeout) + password
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * The length is checked before slicing, so a short payload fails with CommandException, not an
     * index error.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 17) throw CommandException("Payload length isnt 17")
        // Slicing before reading timeout causes no problem because the length is already fixed at
        // 17.
        this.password = payload.sliceArray(1..16)
        this.timeout = payload[0]
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x08.toByte()
    }

    companion object
}
