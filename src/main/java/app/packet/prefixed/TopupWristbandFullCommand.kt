/*
 * Top-up message with command id 0x06. Its no-arg form starts with amount 0 and no timeout.
 */
package app.packet.prefixed

/**
 * The wire format comes wholly from TopupWristbandCommand; only the command id differs.
 */
class TopupWristbandFullCommand : TopupWristbandCommand {
    constructor() : super()

    constructor(amount: Int, timeout: Byte) : super(amount, timeout)

    override fun commandId(): Byte {
        return 0x06
    }

    companion object
}
