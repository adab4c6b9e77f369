/*
 * Request with command type 0x03 that carries a timeout and a 16-byte password. Both are stored
 * with their 17-byte encoding in payload, which encode returns as is. Only the constructor and
 * decode write the fields.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class LockWriteAccessCommand() : TappyRequest(){
    var timeout = 0.toByte()
        private set
    var password = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * The password must be 16 bytes. It is encoded after the timeout byte, 17 bytes in total.
     */
    constructor(timeout: Byte, password: ByteArray) : this() {
        this.timeout = timeout
        // A password of any other length throws IllegalArgumentException before the payload is
        // built.
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        this.payload = byteArrayOf(timeout) + password
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * Exactly 17 bytes: the timeout at index 0 and the password at 1..16. Any other length throws
     * CommandException.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 17) throw CommandException("Payload length isnt 17")
        this.timeout = payload[0]
        this.password = payload.sliceArray(1..16)
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x03.toByte()
    }

    companion object
}
