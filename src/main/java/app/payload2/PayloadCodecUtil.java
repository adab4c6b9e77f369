/*
 * Converts between an int and two big-endian bytes; for example, 300 is written as 0x01 0x2C and
 * read back as 300. Only the low 16 bits of the value are written.
 */
package app.payload2;

abstract class PayloadCodecUtil {
    static int readUnsignedShort(byte[] bytes) {
        if (bytes.length != 2) {
            throw new IllegalArgumentException("array must contain two bytes");
        } else {
            return (bytes[0] & 255) << 8 | bytes[1] & 255;
        }
    }

    static byte[] writeUnsignedShort(int value) {
        return new byte[]{(byte)(value >> 8), (byte)value};
    }
}
