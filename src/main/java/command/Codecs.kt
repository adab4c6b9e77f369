/*
 * Each codec owns one message object and exposes it only through a read-only provider interface.
 * decode fills that object in place, the getters read its fields back, and encode serialises
 * whatever the fields hold now. The getters therefore always reflect the most recent decode.
 */
package command

import app.wristband.LabeledPacket
import app.wristband.PairMessage

interface HeaderProvider {
    fun getHeader(): Byte
    fun getExtra(): Byte
}

/** Two bytes, header then extra: PairMessage's layout. */
class HeaderCodec : HeaderProvider {
    private val pair = PairMessage()

    fun encode(): ByteArray = pair.encode()

    fun decode(data: ByteArray) = pair.decode(data)

    override fun getHeader(): Byte = pair.first

    override fun getExtra(): Byte = pair.second
}

interface LabelProvider {
    fun getLabel(): String
    fun getFirstCode(): Byte
    fun getSecondCode(): Byte
    fun getThirdCode(): Byte
}

/** Three code bytes, then a UTF-8 label: LabeledPacket's layout. */
class LabelCodec : LabelProvider {
    private val packet = LabeledPacket()

    fun encode(): ByteArray = packet.toBytes()

    fun decode(data: ByteArray) = packet.fromBytes(data)

    override fun getLabel(): String = packet.label

    override fun getFirstCode(): Byte = packet.category

    override fun getSecondCode(): Byte = packet.subtype

    override fun getThirdCode(): Byte = packet.revision
}
