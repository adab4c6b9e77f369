/*
 * A checked exception, so Java callers of a decoder must catch or declare it; both constructors
 * pass straight through to Exception.
 */
package command;

/**
 * Thrown when a payload cannot be decoded into its message. s2.CommandException extends it; the
 * other names (errors., app.exception., app.protocol.CommandException) are aliases of it.
 */
public class CommandException extends Exception {
    public CommandException() {
        super();
    }

    public CommandException(String message) {
        super(message);
    }
}
