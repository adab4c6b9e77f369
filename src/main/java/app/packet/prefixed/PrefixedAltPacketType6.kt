package app.packet.prefixed

/**
 * The wire format comes wholly from PrefixedPacketAlt; only the command id differs.
 */
class PrefixedAltPacketType6 : PrefixedPacketAlt {
    constructor() : super()

    constructor(sequenceNumber: Int, flags: Byte) : super(sequenceNumber, flags)

    override fun commandId(): Byte {
        return 0x06
    }

    companion object
}
