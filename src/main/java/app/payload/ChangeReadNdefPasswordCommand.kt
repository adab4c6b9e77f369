/*
 * Request with command type 0x01 that carries a timeout and two 16-byte passwords. The encoding is
 * built once, by the three-argument constructor or by decode, and stored in payload. encode
 * returns that array as is. The fields have private setters, so the stored bytes and the fields
 * always agree.
 */
package app.payload

import app.exception.CommandException
import command.TappyRequest

class ChangeReadNdefPasswordCommand() : TappyRequest(){
    var timeout = 0.toByte()
        private set
    var currentPassword = ByteArray(0)
        private set
    var newPassword = ByteArray(0)
        private set
    private var payload = ByteArray(0)

    /**
     * Both passwords must be exactly 16 bytes, so the encoding is always 33 bytes: the timeout byte,
     * the current password, then the new password.
     */
    constructor(timeout: Byte, currentPassword: ByteArray, newPassword: ByteArray) : this() {
        this.timeout = timeout
        // Any other size throws IllegalArgumentException; e.g. a 15-byte password never yields a
        // 32-byte payload.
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
     * Accepts exactly 33 bytes: the timeout at 0, the current password at 1..16, and the new password
     * at 17..32.
     */
    override fun decode(payload: ByteArray) {
        if (payload.size != 33) throw CommandException("Payload length isnt 33")
        this.timeout = payload[0]
        this.currentPassword = payload.sliceArray(1..16)
        this.newPassword = payload.sliceArray(17..32)
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x01.toByte()
    }

    companion object
}
