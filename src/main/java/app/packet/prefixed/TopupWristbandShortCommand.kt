package app.packet.prefixed

/**
 * The wire format comes wholly from TopupWristbandCommand; only the command id differs.
 */
class TopupWristbandShortCommand : TopupWristbandCommand {
    constructor() : super()

    constructor(sequenceNumber: Int, flags: Byte) : super(sequenceNumber, flags)

    override fun commandId(): Byte {
        return 0x05
    }

    companion object
}
