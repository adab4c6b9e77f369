/*
 * Command packet with code 0x7F. Its payload is three header bytes (category, subtype, revision)
 * followed by the label's bytes.
 */
package app.wristband

import command.CommandException
import wristband.TappyCommand

class LabeledPacket: TappyCommand() {
    override fun commandCode(): Byte {
        return 0x7F.toByte();
    }

    var category: Byte = 0;
    var subtype: Byte = 0;
    var revision: Byte = 0;

    var label: String = "";

    override fun toBytes(): ByteArray {
        return byteArrayOf(category, subtype, revision) + label.toByteArray()
    }
    override fun fromBytes(payload: ByteArray) {
        // This needs the three-byte header; an empty label gives exactly 3 bytes.
        if (payload.size < 3)
            throw CommandException("Payload too short")

        category = payload[0]
        subtype = payload[1]
        revision = payload[2]
        // Every byte after the header is decoded as UTF-8. This matches the default charset of
        // toByteArray in toBytes, so a label round-trips unchanged.
        label = payload.decodeToString(startIndex = 3);
    }

    companion object Defaults {
    }
}
