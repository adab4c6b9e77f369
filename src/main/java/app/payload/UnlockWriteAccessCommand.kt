/*
 * Unlocks write access with the same 17-byte timeout-plus-password layout as the read-access
 * request, built in the constructor and returned by encode. It differs from that request only in
 * the command type it reports.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class UnlockWriteAccessCommand : TappyRequest {
    var timeout = 0.toByte()
        private set
    var password = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * Until decode runs, encode on this instance returns an empty array.
     */
    constructor() : super()

    /**
     * The password must be 16 bytes long. Encoded as the timeout byte followed by the password, 17
     * bytes.
     */
    constructor(timeout: Byte, password: ByteArray) : this() {
        this.timeout = timeout
        // The size is checked before the payload is built, and a wrong size throws
        // IllegalArgumentException with no message.
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        this.payload = byteArrayOf(timeout) + password
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * Any size but 17 throws. The password is copied out of indexes 1..16.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 17) throw CommandException("Payload length isnt 17")
        this.timeout = payload[0]
        this.password = payload.sliceArray(1..16)
        // Stores the caller's array, not a copy, so later changes to that array show up in
        // encode's result.
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x05.toByte()
    }

    companion object
}
