/*
 * Builds and parses the request that writes an NDEF message under a 16-byte password. The
 * four-argument constructor assembles the payload once and encode hands back that cached array.
 * decode overwrites every field from received bytes and keeps the array it was given.
 */
package app.payload

import app.tlv.TlvCodec
import command.TappyRequest

/**
 * Layout: timeout byte, 16-byte password, two-byte length, then the NDEF message. A 300-byte message
 * gives a 319-byte payload.
 */
class StMicroWriteNdefWithPasswordCommand : TappyRequest {
    var timeout = 0.toByte()
        private set
    var password = ByteArray(0)
        private set
    var ndefMessage = ByteArray(0)
        private set
    private var ndefLength = ByteArray(0)
    private var payload = ByteArray(0)

    constructor() : super()

    constructor(timeout: Byte, password: ByteArray, ndefMessage: ByteArray) : this() {
        this.timeout = timeout
        // The size is checked only after timeout is assigned, but a wrong size throws
        // IllegalArgumentException, so the half-built object is never returned.
        if (password.size != 16) throw IllegalArgumentException()
        this.password = password
        // Only the two low-order bytes of the length are sent
        this.ndefLength = TlvCodec.intToArray(ndefMessage.size).sliceArray(2..3)
        this.ndefMessage = ndefMessage
        // Built once here; the property setters are private, so only decode can change what encode
        // returns.
        this.payload = byteArrayOf(timeout) + password + ndefLength + this.ndefMessage
    }

    override fun encode(): ByteArray {
        return payload
    }

    /**
     * No size check here, so fewer than 19 bytes throws. The message is taken as every byte from
     * index 19 onward.
     */
    override fun decode(payload: ByteArray) {
        this.timeout = payload[0]
        this.password = payload.sliceArray(1..16)
        this.ndefLength = byteArrayOf(payload[17], payload[18])
        // With exactly 19 bytes the range 19..lastIndex is empty, so the message becomes an empty
        // array.
        this.ndefMessage = payload.sliceArray(19..payload.lastIndex)
        this.payload = payload
    }

    override fun commandType(): Byte {
        return 0x09.toByte()
    }

    companion object
}
