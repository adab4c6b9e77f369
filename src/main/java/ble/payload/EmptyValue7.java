/*
 * Represents a type 7 payload with no content: it encodes to an empty array, and decoding accepts
 * only an empty array and throws on anything longer.
 */
package ble.payload;

import lombok.SneakyThrows;
import n3.PayloadBase;
import s2.CommandException;

public class EmptyValue7 extends PayloadBase {
    public EmptyValue7() {

    }

    @Override
    public byte getType() {
        return 7;
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    @Override
    @SneakyThrows
    public void fromBytes(byte[] data) {
        if(data.length != 0) {
            throw new CommandException("Payload should be empty");
        }
    }
}
