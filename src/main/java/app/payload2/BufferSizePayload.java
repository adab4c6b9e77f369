/*
 * Encodes a flag and a buffer size as a three-byte body: byte 0 is 1 or 0 for the flag, and bytes
 * 1 and 2 hold the size big-endian through PayloadCodecUtil. decode throws on bodies under three
 * bytes or sizes above 10, and sets both fields only after both checks pass, so a failed decode
 * keeps the previous values.
 */
package app.payload2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import protocol.Payload;

public class BufferSizePayload extends Payload {
    private boolean enabled;
    private int bufferSize;

    @Override
    public byte[] encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(3);
        stream.write(this.enabled ? 1 : 0);
        byte[] sizeBytes = PayloadCodecUtil.writeUnsignedShort(this.bufferSize);

        try {
            stream.write(sizeBytes);
        } catch (IOException e) {
        }

        return stream.toByteArray();
    }

    @Override
    public void decode(byte[] data) {
        if (data.length < 3) {
            throw new IllegalArgumentException("payload must be at least three bytes long");
        } else {
            byte[] sizeBytes = new byte[]{data[1], data[2]};
            int size = PayloadCodecUtil.readUnsignedShort(sizeBytes);
            // Example: bytes 0x00 0x0A read as 10 and are accepted, while 0x00 0x0B read as 11 and
            // throw.
            if (size <= 10 && size >= 0) {
                // Any first byte other than 1 reads as disabled.
                this.enabled = data[0] == 1;
                this.bufferSize = size;
            } else {
                throw new IllegalArgumentException("buffer size must be between 0 and 10 inclusive");
            }
        }
    }

    public int getBufferSize() {
        return this.bufferSize;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    public byte typeCode() {
        return 13;
    }
}
