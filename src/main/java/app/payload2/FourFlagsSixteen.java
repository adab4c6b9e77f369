/*
 * Carries four booleans under type code 16 as a four-byte body, one byte per flag, with 1 for true
 * and 0 for false. decode reads only the first four bytes and treats any value other than 1 as
 * false.
 */
package app.payload2;

import protocol.Payload;
import command.CommandException;

public class FourFlagsSixteen extends Payload {
    private boolean first = false;
    private boolean second = false;
    private boolean third = false;
    private boolean fourth = false;

    @Override
    public byte[] encode() {
        return new byte[] {
			(first  ? (byte)1 : 0), (second ? (byte)1 : 0),
			(third  ? (byte)1 : 0), (fourth ? (byte)1 : 0)
        };
    }

    @Override
    public void decode(byte[] data) {
		try {
			// A shorter body throws before any flag changes, and sneakyThrow lets the
			// CommandException escape decode without a throws clause.
			if (data.length < 4) {
				throw new CommandException("payload was too short to contain data");
			}
			
			first  = data[0] == 1;
			second = data[1] == 1;
			third  = data[2] == 1;
			fourth = data[3] == 1;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

    @Override
    public byte typeCode() {
        return 16;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
