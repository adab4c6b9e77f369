/*
 * getPayload and parsePayload work in opposite directions: one gives the bytes after the code, the
 * other fills the message from them.
 */
package protocol;

/**
 * A message of one command family: its two family bytes, its command code and its payload.
 * app.base.CommandMessage and messaging.CommandMessage are the same type.
 */
public interface CommandMessage {
    byte[] getCommandFamily();

    byte getCommandCode();

    byte[] getPayload();

    void parsePayload(byte[] payload);
}
