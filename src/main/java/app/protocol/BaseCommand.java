/*
 * Adapts CommandMessage for subclasses that only supply setPayload and getCommandId.
 * getCommandCode reports getCommandId, and parsePayload just hands its bytes to setPayload.
 */
package app.protocol;

import protocol.CommandMessage;

/**
 * Base of commands that expose their payload as a settable property and their code as commandId.
 */
public abstract class BaseCommand implements CommandMessage {
    public abstract void setPayload(byte[] payload);

    public abstract byte getCommandId();

    @Override
    public byte getCommandCode() {
        return getCommandId();
    }

    @Override
    public void parsePayload(byte[] payload) {
        setPayload(payload);
    }
}
