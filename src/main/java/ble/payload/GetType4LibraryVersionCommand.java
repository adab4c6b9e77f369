/*
 * A type-0xFF request with no fields, so every instance encodes to an empty array.
 */
package ble.payload;

import n3.PayloadBase;

/**
 * Type 0xff with no bytes. fromBytes ignores whatever it is given.
 */
public class GetType4LibraryVersionCommand extends PayloadBase {
    @Override
    public byte getType() {
        return (byte)0xff;
    }

    @Override
    public byte[] toBytes() {
        return new byte[0];
    }

    @Override
    public void fromBytes(byte []data) {

    }
}
