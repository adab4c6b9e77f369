/*
 * Wraps two bytes as a type-4 payload, serialized as first then second. fromBytes checks the
 * length before assigning, so a rejected array leaves both fields as they were.
 */
package ble.payload;

import lombok.SneakyThrows;
import n3.PayloadBase;
import s2.CommandException;

/**
 * Payload type 4, two bytes on the wire in the order first, second.
 */
public class DetectType4ModulatedWithAfiCommand extends PayloadBase {
    private byte first;
    private byte second;

    public DetectType4ModulatedWithAfiCommand() {
        first = 0;
        second = 0;
    }

    public DetectType4ModulatedWithAfiCommand(byte first, byte second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public byte getType() {
        return 4;
    }

    @Override
    public byte[] toBytes() {
        // With first 0x01 and second 0x02 this gives 01 02, and fromBytes of 01 02 restores the
        // same two fields.
        return new byte[]{first, second};
    }

    @Override
    @SneakyThrows
    public void fromBytes(byte[] data) {
        // Exactly two bytes are accepted. Any other length throws CommandException, undeclared
        // because of SneakyThrows.
        if(data.length != 2) {
            throw new CommandException("Payload should be two bytes");
        }

        // Both fields are assigned only after the size check passes, so they change together or
        // not at all.
        first = data[0];
        second = data[1];
    }

    public byte getSecond() {
        return second;
    }

    public byte getFirst() {
        return first;
    }
}
