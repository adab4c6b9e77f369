/*
 * Request with command type 0x0A that carries a timeout and a 16-byte password. The 17-byte
 * encoding is built by the constructor or taken from decode and kept in payload. The fields have
 * private setters, so encode's bytes always match them.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class PermaLockNdefWriteAccessCommand() : TappyRequest() {
    var timeout = 0x00.toByte()
        private set
    var password = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * Same 17-byte shape as the other password messages: a timeout byte plus a 16-byte password.
     */
    constructor(timeout: Byte, password: ByteArray): this() {
        this.timeout = timeout
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        this.payload = byteArrayOf(timeout) + password
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * Stores the caller's array itself, so a later encode returns that very instance.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 17) throw CommandException("Payload length isnt 17")
        this.timeout = payload[0]
        // password is a sliced copy, so payload is the only field that shares storage with the
        // decoded array.
        this.password = payload.sliceArray(1..16)
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x0A.toByte()
    }

    companion object
}
