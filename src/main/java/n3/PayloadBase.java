/*
 * Each CommandMessage method forwards to one abstract member: the code to getType, the payload to
 * toBytes and parsing to fromBytes. The family is always the fixed Type4FamilyMarker array, so a
 * subclass supplies only those three members.
 */
package n3;

import app.family.Type4FamilyMarker;
import protocol.CommandMessage;

/**
 * Base of the Type 4 family (ble.payload): the type byte is the command code.
 * app.payload.base.PayloadBase is the same class.
 */
public abstract class PayloadBase implements CommandMessage {
    public abstract byte getType();

    public abstract byte[] toBytes();

    public abstract void fromBytes(byte[] data);

    @Override
    public byte[] getCommandFamily() {
        return Type4FamilyMarker.FAMILY_MARKER;
    }

    @Override
    public byte getCommandCode() {
        return getType();
    }

    @Override
    public byte[] getPayload() {
        return toBytes();
    }

    @Override
    public void parsePayload(byte[] payload) {
        fromBytes(payload);
    }
}
