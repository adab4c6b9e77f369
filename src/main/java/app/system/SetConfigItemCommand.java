/*
 * Keeps one byte array whose first byte is the parameter and whose remaining bytes are its value.
 * The constructors build it by copying the value in after the parameter. setPayload replaces the
 * whole array after checking that it is not empty.
 */
package app.system;

import app.family.SystemFamilyMarker;
import app.protocol.BaseCommand;
import lombok.SneakyThrows;
import s2.CommandException;

/**
 * Set config item (System family, code 0x05): payload is the parameter byte followed by its value.
 */
public class SetConfigItemCommand extends BaseCommand {
    private byte[] payload;

    public SetConfigItemCommand() {
        this((byte) 0);
    }

    public SetConfigItemCommand(byte parameter) {
        this(parameter, new byte[0]);
    }

    public SetConfigItemCommand(byte parameter, byte[] value) {
        payload = new byte[value.length + 1];
        payload[0] = parameter;
        // Copying means later changes to the caller's array do not reach the payload; an empty
        // value gives a one-byte payload.
        System.arraycopy(value, 0, payload, 1, value.length);
    }

    @Override
    public byte[] getPayload() {
        return payload;
    }

    @Override
    @SneakyThrows
    public void setPayload(byte[] payload) {
        if (payload.length < 1) {
            throw new CommandException("Payload too short");
        }
        this.payload = payload;
    }

    /**
     * The parameter byte, read as 0 to 255.
     */
    public int getInnerCommandCode() {
        // Every constructor and setPayload leave at least one byte, so index 0 exists; a parameter
        // byte of 0xFF reads as 255.
        return payload[0] & 0xFF;
    }

    @Override
    public byte getCommandId() {
        return 0x05;
    }

    @Override
    public byte[] getCommandFamily() {
        return SystemFamilyMarker.FAMILY_MARKER;
    }
}
