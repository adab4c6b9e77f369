package app.packet.sliced

import command.TappyRequest

class DoubleSlicedPacket(): TappyRequest() {

    private var sectionOne: ByteArray = byteArrayOf()

    private var sectionTwo: ByteArray = byteArrayOf()

    private var rawPayload: ByteArray = byteArrayOf()

    override fun toBytes(): ByteArray {
        return rawPayload
    }

    // The first byte holds the length of section one; section two starts two bytes after section one ends.
    override fun fromBytes(payload: ByteArray) {
        // The length byte is signed, and an empty payload throws here.
        val sectionOneLength = payload[0]
        sectionOne = payload.sliceArray(1..sectionOneLength)
        // Example: a first byte of 2 puts section one at indices 1..2 and section two from index 5
        // to the end.
        sectionTwo = payload.sliceArray((sectionOneLength + 3)..(payload.size-1))
        rawPayload = payload
    }

    fun getSectionOne(): ByteArray {
        return sectionOne
    }

    fun getSectionTwo(): ByteArray {
        return sectionTwo
    }

    override fun commandId(): Byte {
        return 0x0A
    }

    companion object
}
