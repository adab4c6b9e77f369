/*
 * Debit message with command id 0x03. Its no-arg form starts with amount 0 and no timeout.
 */
package app.packet.prefixed

/**
 * The wire format comes wholly from DebitWristbandCommand; only the command id differs.
 */
class DebitWristbandShortCommand : DebitWristbandCommand {
    constructor() : super()

    constructor(amount: Int, timeout: Byte) : super(amount, timeout)

    override fun commandId(): Byte {
        return 0x03
    }

    companion object
}
