/*
 * Wraps one byte as a type-5 payload. toBytes always yields a one-element array. fromBytes
 * replaces the byte only after the length check, so a rejected array leaves the old value.
 */
package ble.payload;

import lombok.SneakyThrows;
import n3.PayloadBase;
import s2.CommandException;

/**
 * Payload type 5, carrying exactly one byte.
 */
public class DetectHceTargetCommand extends PayloadBase {
    private byte value;

    public DetectHceTargetCommand() {
        value = 0;
    }

    public DetectHceTargetCommand(byte value) {
        this.value = value;
    }

    @Override
    public byte getType() {
        return 5;
    }

    @Override
    public byte[] toBytes() {
        // A fresh array on each call, so changing the result does not alter the stored byte.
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
