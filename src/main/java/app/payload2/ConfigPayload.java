/*
 * Encodes four header bytes followed by up to three optional unsigned 16-bit values, so the body
 * is 4, 6, 8 or 10 bytes long. A value is written when its own flag or any later flag is set.
 * decode works the other way: it copies the headers, resets every value and flag to its default
 * (50, 50, 200, false), and then sets each flag and value only when the body is long enough to
 * hold it.
 */
package app.payload2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import protocol.Payload;

public class ConfigPayload extends Payload {
    private boolean hasThirdExtra;
    private boolean hasSecondExtra;
    private int firstValue = 50;
    private int secondValue = 50;
    private int thirdValue = 200;
	private boolean hasFirstExtra;
    private byte firstHeader = 0;
    private byte secondHeader = 0;
    private int thirdHeader = 15;
    private byte fourthHeader = 0;

    @Override
    public byte[] encode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream(4);
        stream.write(this.firstHeader);
        stream.write(this.secondHeader);
        stream.write((byte) this.thirdHeader);
        stream.write(this.fourthHeader);
        byte[] bytes;
        // firstValue is written whenever any extra is present because later values sit at fixed
        // offsets after it; for example, setting only hasSecondExtra still gives 8 bytes.
        if (this.hasThirdExtra || this.hasSecondExtra || this.hasFirstExtra) {
            bytes = PayloadCodecUtil.writeUnsignedShort(this.firstValue);

            try {
                stream.write(bytes);
           } catch (IOException e) {
            }
        }

        if (this.hasThirdExtra || this.hasSecondExtra) {
            bytes = PayloadCodecUtil.writeUnsignedShort(this.secondValue);

            try {
                stream.write(bytes);
            } catch (IOException e) {
            }
        }

        if (this.hasThirdExtra) {
            bytes = PayloadCodecUtil.writeUnsignedShort(this.thirdValue);

            try {
                stream.write(bytes);
            } catch (IOException e) {
            }
        }

        return stream.toByteArray();
    }

    @Override
    public void decode(byte[] data) {
        if (data.length < 4) {
            throw new IllegalArgumentException("Payload too short");
        } else {
            this.firstHeader = data[0];
            this.secondHeader = data[1];
            // The mask keeps a byte such as 0xFF as 255 rather than -1, and encode casts it back
            // to a single byte.
            this.thirdHeader = data[2] & 255;
            this.fourthHeader = data[3];
            // Defaults are restored first so values from an earlier decode do not carry over into
            // a shorter body.
            this.secondValue = 50;
            this.firstValue = 50;
            this.thirdValue = 200;
            this.hasThirdExtra = false;
            this.hasFirstExtra = false;
            this.hasSecondExtra = false;
            // A 7-byte body sets only the first extra, and its odd trailing byte is ignored.
            if (data.length >= 6) {
                this.hasFirstExtra = true;
                this.firstValue = PayloadCodecUtil.readUnsignedShort(new byte[]{data[4], data[5]});
            }

            if (data.length >= 8) {
                this.hasSecondExtra = true;
                this.secondValue = PayloadCodecUtil.readUnsignedShort(new byte[]{data[6], data[7]});
            }

            if (data.length >= 10) {
                this.hasThirdExtra = true;
                this.thirdValue = PayloadCodecUtil.readUnsignedShort(new byte[]{data[8], data[9]});
            }

        }
    }

    @Override
    public byte typeCode() {
        return 12;
    }
}
