/*
 * Keeps the body array exactly as passed to decode and returns that same array from encode, with
 * no copy or length check, under type code 3.
 */
package app.payload2;

import protocol.Payload;

public class RawPayload extends Payload {
    protected byte[] data = new byte[0];

    @Override
    public byte[] encode() {
        return this.data;
    }

    @Override
    public void decode(byte[] data) {
        this.data = data;
    }

    @Override
    public byte typeCode() {
        return 3;
    }
}
