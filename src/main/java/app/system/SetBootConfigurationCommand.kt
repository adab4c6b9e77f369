/*
 * Passes the configuration bytes through unchanged in both directions, storing the received array
 * itself.
 */
package app.system

/** Payload: the boot configuration body as given (app.payload2.ConfigPayload's layout). */
class SetBootConfigurationCommand(var configuration: ByteArray = ByteArray(0)) : SystemCommand(0x11) {
    override fun getPayload(): ByteArray = configuration

    override fun parsePayload(payload: ByteArray) {
        configuration = payload
    }
}
