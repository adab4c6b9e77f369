/*
 * Each CommandMessage method forwards to one abstract member: the code to typeCode, the payload to
 * encode and parsing to decode. The family is always the fixed SystemFamilyMarker array, so a
 * subclass writes only those three members.
 */
package protocol;

import app.family.SystemFamilyMarker;

/**
 * Base of the System family's answers (app.payload2): typeCode is the command code. decode may
 * throw only unchecked exceptions.
 */
public abstract class Payload implements CommandMessage {
    public abstract byte[] encode();

    public abstract void decode(byte[] data);

    public abstract byte typeCode();

    @Override
    public byte[] getCommandFamily() {
        return SystemFamilyMarker.FAMILY_MARKER;
    }

    @Override
    public byte getCommandCode() {
        return typeCode();
    }

    @Override
    public byte[] getPayload() {
        return encode();
    }

    @Override
    public void parsePayload(byte[] payload) {
        decode(payload);
    }
}
