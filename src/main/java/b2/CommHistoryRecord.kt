/*
 * Realm model for one history entry; TappyService fills every field and inserts it in its own
 * transaction.
 */
package b2

import io.realm.RealmObject

/**
 * One message sent to (received = false) or received from (received = true) a reader, as TappyService stores it.
 */
open class CommHistoryRecord : RealmObject() {
    /**
     * Milliseconds since the epoch, taken from System.currentTimeMillis when stored.
     */
    var timestamp: Long = 0
    var received: Boolean = false /* true = from a reader */
    var deviceName: String? = null
    var commandFamily: ByteArray? = null
    var commandCode: Byte = 0
    var payload: ByteArray? = null
    var decoded: String? = null /* what the response class decoded */
}
