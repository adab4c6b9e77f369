/*
 * Carries one boolean under type code 11 as a single byte, writing 1 for true. decode needs
 * exactly one byte and treats any nonzero value as true, unlike the four-flag payloads, which
 * accept only 1.
 */
package app.payload2;

import protocol.Payload;
import command.CommandException;

public class SingleFlagPayload extends Payload {
    private boolean flag;

    @Override
    public byte[] encode() {
        return new byte[] {
			this.flag ? (byte)1 : 0
        };
    }

    @Override
    public void decode(byte[] data) {
		try {
			if (data.length != 1) {
				throw new CommandException("Payload too short");
			}
			
			this.flag = (data[0] != 0);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

    @Override
    public byte typeCode() {
        return 11;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
