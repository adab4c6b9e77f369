package app.packet.prefixed

/**
 * The wire format comes wholly from DebitWristbandCommand; only the command id differs.
 */
class DebitWristbandShortCommand : DebitWristbandCommand {
    constructor() : super()

    constructor(sequenceNumber: Int, flags: Byte) : super(sequenceNumber, flags)

    override fun commandId(): Byte {
        return 0x03
    }

    companion object
}
