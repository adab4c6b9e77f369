/*
 * Carries a timeout byte and a 16-byte password for unlocking read access, as one 17-byte payload.
 * The payload is built in the constructor and returned unchanged by encode; decode accepts only
 * that exact size and refills the fields from it.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class UnlockReadAccessCommand : TappyRequest {
    var timeout = 0.toByte()
        private set
    var password = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * This form leaves the payload empty until decode fills it.
     */
    constructor() : super()

    /**
     * Rejects any password not exactly 16 bytes. The encoding is the timeout byte plus the password.
     */
    constructor(timeout: Byte, password: ByteArray) : this() {
        this.timeout = timeout
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        this.payload = byteArrayOf(timeout) + password
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * Only 17 bytes are valid: the timeout at 0 and the password at 1..16.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 17) throw CommandException("Payload length isnt 17")
        this.timeout = payload[0]
        this.password = payload.sliceArray(1..16)
        // Keeps the received array itself, so encode after decode returns the very bytes that came
        // in.
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x06.toByte()
    }

    companion object
}
