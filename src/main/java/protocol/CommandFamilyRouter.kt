/*
 * An implementation serves exactly one family, given by family, and builds a fresh typed message
 * from a raw one.
 */
package protocol

/**
 * Turns a raw message of one family into its typed message class. Both parse methods throw
 * IllegalArgumentException for another family and return null for an unknown code.
 */
interface CommandFamilyRouter {
    val family: ByteArray

    fun parseCommand(commandMessage: CommandMessage): CommandMessage?

    fun parseResponse(commandMessage: CommandMessage): CommandMessage?
}
