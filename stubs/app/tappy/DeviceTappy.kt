// Stand-in for the readers themselves (BLE and USB): a plain in-memory device so the app runs
// without hardware. It keeps what the app sends (sentFrames) and hands on frames a run feeds in
// as the reader's answers (receiveFrame); it never makes up answers of its own.
package app.tappy

import android.os.Handler
import android.os.Looper
import protocol.CommandMessage
import java.util.concurrent.CopyOnWriteArrayList

abstract class DeviceTappy : Tappy {
    private val handler = Handler(Looper.getMainLooper())
    private val statusListeners = CopyOnWriteArrayList<Tappy.StatusListener>()
    private val messageListeners = CopyOnWriteArrayList<Tappy.MessageListener>()
    private val frames = CopyOnWriteArrayList<ByteArray>()

    @Volatile
    final override var status: Int = Tappy.STATUS_DISCONNECTED
        private set

    /** Frames sent while ready, oldest first: family (2 bytes) + code (1 byte) + payload. */
    val sentFrames: List<ByteArray> get() = frames.toList()

    /** Connecting at once; ready 300 ms later on the main looper, unless closed meanwhile. */
    override fun connect() {
        changeStatus(Tappy.STATUS_CONNECTING)
        handler.postDelayed({
            if (status == Tappy.STATUS_CONNECTING) changeStatus(Tappy.STATUS_READY)
        }, CONNECT_DELAY_MS)
    }

    /** Disconnecting, then closed, both at once. */
    override fun close() {
        changeStatus(Tappy.STATUS_DISCONNECTING)
        changeStatus(Tappy.STATUS_CLOSED)
    }

    /** Kept in sentFrames when ready, dropped otherwise. */
    override fun sendMessage(message: CommandMessage) {
        if (status != Tappy.STATUS_READY) return
        frames.add(message.commandFamily + message.commandCode + (message.payload ?: ByteArray(0)))
    }

    /** Device side: the reader sends this frame (family 2 bytes, code 1 byte, payload). */
    fun receiveFrame(frame: ByteArray) {
        require(frame.size >= 3) { "A frame holds at least family (2 bytes) and code (1 byte)" }
        val message = FrameMessage(frame.copyOfRange(0, 2), frame[2], frame.copyOfRange(3, frame.size))
        messageListeners.forEach { it.messageReceived(message) }
    }

    private fun changeStatus(newStatus: Int) {
        status = newStatus
        statusListeners.forEach { it.statusReceived(newStatus) }
    }

    override fun registerStatusListener(listener: Tappy.StatusListener) {
        statusListeners.addIfAbsent(listener)
    }

    override fun unregisterStatusListener(listener: Tappy.StatusListener) {
        statusListeners.remove(listener)
    }

    override fun registerMessageListener(listener: Tappy.MessageListener) {
        messageListeners.addIfAbsent(listener)
    }

    override fun unregisterMessageListener(listener: Tappy.MessageListener) {
        messageListeners.remove(listener)
    }

    companion object {
        const val CONNECT_DELAY_MS = 300L
    }
}

/** A message as received from the reader, before any router decodes it. */
private class FrameMessage(
    private val family: ByteArray,
    private val code: Byte,
    private var payload: ByteArray
) : CommandMessage {
    override fun getCommandFamily(): ByteArray = family
    override fun getCommandCode(): Byte = code
    override fun getPayload(): ByteArray = payload
    override fun parsePayload(payload: ByteArray) {
        this.payload = payload
    }
}
