/*
 * Builds both lookup tables once, at construction, and then parses by code. It checks the family,
 * makes a fresh message from the matching constructor and fills it with the raw payload.
 */
package protocol

/**
 * A CommandFamilyRouter over two lists of message constructors, keyed by the code each built
 * message reports.
 */
open class TableRouter(
    override val family: ByteArray,
    commands: List<() -> CommandMessage>,
    responses: List<() -> CommandMessage>
) : CommandFamilyRouter {
    /**
     * Each constructor is invoked once here just to read its code. If two report the same code,
     * the later one in the list wins.
     */
    private val commandTable = commands.associateBy { it().commandCode }
    private val responseTable = responses.associateBy { it().commandCode }

    override fun parseCommand(commandMessage: CommandMessage): CommandMessage? = parse(commandMessage, commandTable)

    override fun parseResponse(commandMessage: CommandMessage): CommandMessage? = parse(commandMessage, responseTable)

    private fun parse(message: CommandMessage, table: Map<Byte, () -> CommandMessage>): CommandMessage? {
        require(message.commandFamily.contentEquals(family)) { "Specified message is for a different command family" }
        // Each call builds a new instance, so parsed messages are never shared. For example, a raw
        // message with code 0x02 finds the 0x02 constructor, builds it and hands it the raw
        // payload. Errors thrown by parsePayload reach the caller.
        return table[message.commandCode]?.invoke()?.also { it.parsePayload(message.payload) }
    }
}
