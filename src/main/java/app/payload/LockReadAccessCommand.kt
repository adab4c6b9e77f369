/*
 * Request with command type 0x04 that carries a timeout and a 16-byte password, stored together as
 * a 17-byte encoding in payload. Only the constructor and decode write the fields, which have
 * private setters, so encode always returns bytes that match timeout and password.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class LockReadAccessCommand() : TappyRequest() {
    var timeout = 0.toByte()
        private set
    var password = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * The password must be exactly 16 bytes, which gives a 17-byte encoding: the timeout byte, then
     * the password.
     */
    constructor(timeout: Byte, password: ByteArray) : this() {
        this.timeout = timeout
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        this.payload = byteArrayOf(timeout) + password
    }

    /**
     * Stays empty on a default-constructed instance until decode or the secondary constructor sets
     * it.
     */
    override fun encode(): ByteArray {
        return payload
    }

    override fun decode(payload: ByteArray) {
        // Any length other than 17 throws, so a trailing extra byte is rejected instead of
        // ignored.
        if (payload.size != 17) throw CommandException("Payload length isnt 17")
        this.timeout = payload[0]
        this.password = payload.sliceArray(1..16)
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x04.toByte()
    }

    companion object
}
