/*
 * Passes encode, decode, getHeader and getExtra straight to one HeaderCodec instance it creates
 * and holds, so all four work on the same codec; only type code 5 is its own.
 */
package app.payload2;

import protocol.Payload;
import command.HeaderProvider;
import command.HeaderCodec;

public class PairedCodecFive extends Payload implements HeaderProvider {
    private HeaderCodec codec = new HeaderCodec();

    @Override
    public byte[] encode() {
        return this.codec.encode();
    }

    @Override
    public byte getExtra() {
        return this.codec.getExtra();
    }

    @Override
    public void decode(byte[] data) {
        this.codec.decode(data);
    }

    @Override
    public byte getHeader() {
        return this.codec.getHeader();
    }

    @Override
    public byte typeCode() {
        return 5;
    }
}
