// Stand-in for the reader-connection library's Tappy interface (a connected NFC reader): the
// library is not served and the readers need a device. s2.Tappy is the same type.
package app.tappy

import protocol.CommandMessage

interface Tappy {
    /** One of the STATUS_ constants. */
    val status: Int

    fun connect()
    fun close()
    fun sendMessage(message: CommandMessage)

    fun registerStatusListener(listener: StatusListener)
    fun unregisterStatusListener(listener: StatusListener)
    fun registerMessageListener(listener: MessageListener)
    fun unregisterMessageListener(listener: MessageListener)

    interface StatusListener {
        fun statusReceived(status: Int)
    }

    interface MessageListener {
        fun messageReceived(message: CommandMessage)
    }

    companion object {
        const val STATUS_DISCONNECTED = 0
        const val STATUS_CONNECTING = 1
        const val STATUS_READY = 2
        const val STATUS_DISCONNECTING = 3
        const val STATUS_CLOSED = 4
        const val STATUS_ERROR = 5
    }
}
