/*
 * Passes encoding, decoding, the label and the three code bytes straight to one LabelCodec held in
 * a protected field, so subclasses reach the same state. Its own contribution is the type code
 * Byte.MAX_VALUE, which is 127.
 */
package app.payload2;

import protocol.Payload;
import command.LabelProvider;
import command.LabelCodec;

public class WrappedStatePayload extends Payload implements LabelProvider {
    protected LabelCodec state = new LabelCodec();

    @Override
    public String getLabel() {
        return this.state.getLabel();
    }

    @Override
    public byte[] encode() {
        return this.state.encode();
    }

    @Override
    public void decode(byte[] data) {
        this.state.decode(data);
    }

    @Override
    public byte getFirstCode() {
        return this.state.getFirstCode();
    }

    @Override
    public byte getSecondCode() {
        return this.state.getSecondCode();
    }

    @Override
    public byte getThirdCode() {
        return this.state.getThirdCode();
    }

    @Override
    public byte typeCode() {
        return Byte.MAX_VALUE;
    }
}
