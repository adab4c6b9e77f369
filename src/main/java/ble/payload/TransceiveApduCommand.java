/*
 * Carries raw bytes of any length as a type-2 payload. fromBytes swaps in the given array and
 * toBytes returns the stored one.
 */
package ble.payload;

import n3.PayloadBase;

/**
 * Payload type 2, of any length.
 */
public class TransceiveApduCommand extends PayloadBase {
    private byte[] value;

    public TransceiveApduCommand() {
        value = new byte[0];
    }

    public TransceiveApduCommand(byte[] value) {
        // The array is stored as passed, and toBytes and getValue return that same array.
        this.value = value;
    }

    @Override
    public byte getType() {
        return 2;
    }

    @Override
    public byte[] toBytes() {
        return value;
    }

    @Override
    public void fromBytes(byte[] arg) {
        // Any array is accepted, including an empty one; null is stored as well and is then what
        // toBytes returns.
        value = arg;
    }

    public byte[] getValue() {
        return value;
    }
}
