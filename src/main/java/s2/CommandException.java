/*
 * Only a message constructor exists, so every throw under this name carries a message.
 */
package s2;

/**
 * command.CommandException under the name the ble.payload classes import.
 */
public class CommandException extends command.CommandException {
    public CommandException(String message) {
        super(message);
    }
}
