/*
 * Splits a URI into a one-byte prefix code and the UTF-8 bytes of the rest, removing a recognised
 * scheme prefix.
 */
package app.actions

fun encodeUri(s: String): Pair<Byte, ByteArray> {
    return splitUriPrefix(s)
}

private fun splitUriPrefix(s: String): Pair<Byte, ByteArray> {
    return when {
        s.startsWith("https://www.") ->
            2.toByte() to s.substring(12).toByteArray(Charsets.UTF_8)

        s.startsWith("http://www.") ->
            1.toByte() to s.substring(11).toByteArray(Charsets.UTF_8)

        s.startsWith("http://") ->
            3.toByte() to s.substring(7).toByteArray(Charsets.UTF_8)

        s.startsWith("https://") ->
            4.toByte() to s.substring(8).toByteArray(Charsets.UTF_8)

        s.startsWith("tel:") ->
            5.toByte() to s.substring(4).toByteArray(Charsets.UTF_8)

        s.startsWith("mailto:") ->
            6.toByte() to s.substring(7).toByteArray(Charsets.UTF_8)

        else ->
            0.toByte() to s.toByteArray(Charsets.UTF_8)
    }
}
