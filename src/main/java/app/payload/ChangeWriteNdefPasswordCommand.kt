/*
 * Request with command type 0x02 that carries a timeout, the current 16-byte password and a new
 * one. The layout is built once and stored in payload, which encode returns. A default-constructed
 * instance encodes to an empty array until decode fills it.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class ChangeWriteNdefPasswordCommand() : TappyRequest(){
    var timeout = 0.toByte()
        private set
    var currentPassword = ByteArray(0)
        private set
    var newPassword = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * The layout matches the request: a timeout byte, a 16-byte current password and a 16-byte new
     * password, 33 bytes in all.
     */
    constructor(timeout: Byte, currentPassword: ByteArray, newPassword: ByteArray) : this() {
        this.timeout = timeout
        // The two passwords are checked separately, so a valid current password with a 15-byte new
        // one still throws IllegalArgumentException.
        if (currentPassword.size != 16) throw IllegalArgumentException()
        this.currentPassword = currentPassword
        if (newPassword.size != 16) throw IllegalArgumentException()
        this.newPassword = newPassword
        this.payload = byteArrayOf(timeout) + currentPassword + newPassword
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * Rejects any size but 33. The fields are sliced copies, but encode later returns this same
     * array.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 33) throw CommandException("Payload length isnt 33")
        this.timeout = payload[0]
        this.currentPassword = payload.sliceArray(1..16)
        this.newPassword = payload.sliceArray(17..32)
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x02.toByte()
    }

    companion object
}
