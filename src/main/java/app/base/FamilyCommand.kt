/*
 * Returns the family bytes and code given to the constructor. ByteCommand adds a one-byte payload
 * that getPayload writes and parsePayload reads back into value.
 */
package app.base

/**
 * Base of the command classes that carry their family and code as constants. Without an
 * override the payload is empty and any payload is accepted.
 */
abstract class FamilyCommand(private val family: ByteArray, private val code: Byte) : CommandMessage {
    override fun getCommandFamily(): ByteArray = family

    override fun getCommandCode(): Byte = code

    override fun getPayload(): ByteArray = ByteArray(0)

    override fun parsePayload(payload: ByteArray) {}
}

/** A command whose payload is one byte (a timeout or an interval). */
abstract class ByteCommand(family: ByteArray, code: Byte, var value: Byte) : FamilyCommand(family, code) {
    override fun getPayload(): ByteArray = byteArrayOf(value)

    override fun parsePayload(payload: ByteArray) {
        if (payload.isEmpty()) throw command.CommandException("Payload too short")
        // Only the first byte is read; longer payloads are accepted and the rest is ignored.
        value = payload[0]
    }
}
