/*
 * Encodes the scan cooldown switch and the card cache size as three bytes and reads them back;
 * only the low 16 bits of cardCache are sent.
 */
package app.system

import command.CommandException

/**
 * Payload: the enable byte (1 on, 2 off), then the card cache size as a big-endian short.
 */
class ConfigureScanCooldownCommand(var enable: Byte = 2, var cardCache: Int = 0) : SystemCommand(0x0E) {
    override fun getPayload(): ByteArray = byteArrayOf(enable, (cardCache shr 8).toByte(), cardCache.toByte())

    override fun parsePayload(payload: ByteArray) {
        if (payload.size < 3) throw CommandException("Payload too short")
        enable = payload[0]
        // infix and and shl bind left to right, so this is (byte and 0xFF) shl 8; bytes 01 2C give
        // 300.
        cardCache = (payload[1].toInt() and 0xFF shl 8) or (payload[2].toInt() and 0xFF)
    }
}
