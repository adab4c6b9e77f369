/*
 * Carries one byte under type code 8. getUnsignedValue masks it to the range 0 to 255, so 0xFF
 * reads as 255 rather than -1.
 */
package app.payload2;

import protocol.Payload;
import command.CommandException;

public class SingleBytePayload extends Payload {
    private byte value = (byte)0;

    @Override
    public byte[] encode() {
        return new byte[] {
			this.value
        };
    }

    @Override
    public void decode(byte[] data) {
		try {
			// Any length other than one, whether shorter or longer, throws through sneakyThrow and
			// leaves the stored value unchanged.
			if (data.length != 1) {
				throw new CommandException("Payload too short");
			}
			
			this.value = data[0];
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

    public int getUnsignedValue() {
        return this.value & 255;
    }

    @Override
    public byte typeCode() {
        return 8;
    }

    // Rethrows any throwable without having to declare it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
