/*
 * Splits a byte array into Tlv values in their order of appearance, and offers lookups by type
 * over that list. requireTlv and getTlv throw where findTlv returns null.
 */
package app.tlv

/**
 * Reads what Tlv.writeTo writes: a type byte (0xFF: a big-endian short type follows), a length
 * byte (0xFF: a big-endian short length follows), then the value.
 */
object TlvParser {
    /** Throws Tlv.TlvException when the bytes end inside a TLV. */
    fun parse(data: ByteArray): List<Tlv> {
        val tlvs = ArrayList<Tlv>()
        var pos = 0
        fun next(): Int {
            if (pos >= data.size) throw Tlv.TlvException("Truncated TLV")
            return data[pos++].toInt() and 0xFF
        }
        // Bytes FF 01 02 read as 258, while 05 reads as 5; a lone 0xFF byte always starts the long
        // form.
        fun field(): Int = next().let { if (it == 0xFF) (next() shl 8) or next() else it }
        while (pos < data.size) {
            val type = field()
            val length = field()
            // Checked before copying, so a length running past the end throws; a zero length
            // yields an empty value.
            if (pos + length > data.size) throw Tlv.TlvException("Truncated TLV")
            tlvs.add(Tlv(type, data.copyOfRange(pos, pos + length)))
            pos += length
        }
        return tlvs
    }

    /**
     * When a type appears more than once, only the first occurrence is returned.
     */
    fun findTlv(tlvs: List<Tlv>, type: Int): Tlv? = tlvs.firstOrNull { it.type == type }

    fun requireTlv(tlvs: List<Tlv>, type: Int): Tlv =
        findTlv(tlvs, type) ?: throw Tlv.TlvParseException("Missing TLV of type $type")

    fun getTlv(tlvs: List<Tlv>, type: Int): Tlv = requireTlv(tlvs, type)
}
