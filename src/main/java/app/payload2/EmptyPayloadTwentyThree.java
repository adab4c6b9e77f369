/*
 * Carries no body: it encodes to an empty array, ignores any input on decode, and reports type
 * code 23.
 */
package app.payload2;

import protocol.Payload;

public class EmptyPayloadTwentyThree extends Payload {
    @Override
    public byte[] encode() {
        return new byte[0];
    }

    @Override
    public void decode(byte[] data) {
    }

    @Override
    public byte typeCode() {
        return 23;
    }
}
