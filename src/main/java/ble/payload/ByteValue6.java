/*
 * Holds one byte as a type 6 payload, encoding it as a one-element array and decoding it back from
 * one.
 */
package ble.payload;

import lombok.SneakyThrows;
import n3.PayloadBase;
import s2.CommandException;

public class ByteValue6 extends PayloadBase {
    private byte value = 0;

    public ByteValue6() {

    }

    @Override
    public byte getType() {
        return 6;
    }

    @Override
    public byte[] toBytes() {
        return new byte[]{value};
    }

    @Override
    @SneakyThrows
    public void fromBytes(byte[] data) {
        // Any other length, including an empty array, is rejected and the held byte stays
        // unchanged.
        if(data.length != 1) {
            throw new CommandException("Payload should be a single byte");
        }

        value = data[0];
    }
}
