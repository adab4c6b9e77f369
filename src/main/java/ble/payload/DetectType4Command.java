/*
 * Wraps one byte as a type-1 payload. fromBytes accepts only a single byte and otherwise throws
 * before touching the stored value, which keeps the old one.
 */
package ble.payload;

import lombok.SneakyThrows;
import n3.PayloadBase;
import s2.CommandException;

/**
 * Payload type 1, carrying exactly one byte.
 */
public class DetectType4Command extends PayloadBase {
    private byte value;

    public DetectType4Command() {
        value = 0;
    }

    public DetectType4Command(byte value) {
        this.value = value;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public byte[] toBytes() {
        // Builds a new one-byte array every call, so a caller changing it does not change value.
        return new byte[]{value};
    }

    @Override
    @SneakyThrows
    public void fromBytes(byte[] data) {
        // Any length other than 1 throws CommandException, undeclared because of SneakyThrows.
        // Null data throws NullPointerException.
        if(data.length != 1) {
            throw new CommandException("Payload should be a single byte");
        }

        value = data[0];
    }

    public byte getValue() {
        return value;
    }
}
