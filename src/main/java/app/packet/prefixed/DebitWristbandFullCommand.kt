package app.packet.prefixed

/**
 * The wire format comes wholly from DebitWristbandCommand; only the command id differs.
 */
class DebitWristbandFullCommand : DebitWristbandCommand {
    constructor() : super()

    constructor(sequenceNumber: Int, flags: Byte) : super(sequenceNumber, flags)

    override fun commandId(): Byte {
        return 0x04
    }

    companion object
}
