/*
 * MIFARE Classic family commands, each with a payload layout that getPayload writes and
 * parsePayload reads back in the same order.
 */
package app.command

import app.base.ByteCommand
import app.family.ClassicFamilyMarker
import command.CommandException

/** Detects a MIFARE Classic tag; payload: timeout. */
class DetectMifareClassicCommand(timeout: Byte = 0) : ByteCommand(ClassicFamilyMarker.FAMILY_MARKER, 0x01, timeout)

/**
 * Has no payload; it keeps FamilyCommand's empty getPayload.
 */
class GetClassicVersionCommand : ClassicCommand(0x02)

/** Reads blocks startPage..endPage; payload: timeout, start, end. */
class PageRangeCommand(var timeout: Byte = 0, var startPage: Byte = 0, var endPage: Byte = 0) : ClassicCommand(0x03) {
    override fun getPayload(): ByteArray = byteArrayOf(timeout, startPage, endPage)

    override fun parsePayload(payload: ByteArray) {
        // Fewer than three bytes throw, and extra bytes are ignored. For example, [5, 0, 15, 9]
        // gives timeout 5 and pages 0 to 15.
        if (payload.size < 3) throw CommandException("Payload too short")
        timeout = payload[0]
        startPage = payload[1]
        endPage = payload[2]
    }
}
