/*
 * One-byte request with command type 0x07: encode emits value alone, and decode takes it back from
 * the first byte. The no-arg form starts value at 0.
 */
package app.payload

import command.TappyRequest

class GetI2cSettingCommand() : TappyRequest() {
    var value : Byte = 0x00.toByte()
        private set
    constructor(value: Byte) : this(){
        this.value = value
    }
    override fun encode(): ByteArray {
        return byteArrayOf(value)
    }

    /**
     * Reads only the first byte. Extra bytes are dropped, and an empty payload throws.
     */
    override fun decode(payload: ByteArray) {
        this.value = payload[0]
    }

    override fun commandType(): Byte {
        return 0x07.toByte()
    }

    companion object
}
