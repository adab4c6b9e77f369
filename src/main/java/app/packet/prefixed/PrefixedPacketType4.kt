package app.packet.prefixed

/**
 * The wire format comes wholly from PrefixedPacket; only the command id differs.
 */
class PrefixedPacketType4 : PrefixedPacket {
    constructor() : super()

    constructor(sequenceNumber: Int, flags: Byte) : super(sequenceNumber, flags)

    override fun commandId(): Byte {
        return 0x04
    }

    companion object
}
