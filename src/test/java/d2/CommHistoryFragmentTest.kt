/*
 * Fills the default Realm with communication records, shows CommHistoryFragment in a bare
 * FragmentActivity and checks its rows. Rows run newest first. Each starts with a title for a
 * command the app knows, or a fixed unknown text otherwise, then a direction and device line, the
 * frame in hex and any decoded text. The test then adds and deletes records in the same Realm and
 * checks that the open list follows without being recreated.
 */
package d2

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.system.GetBatteryCommand
import b2.CommHistoryRecord
import com.calremex.bletappyexample.R
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommHistoryFragmentTest {
  /**
   * The default instance, the same database the fragment is expected to read.
   */
  private val realm = Realm.getDefaultInstance()

  /**
   * Writes one record per call in its own transaction. A null decoded means the row should show no
   * decoded line.
   */
  private fun store(time: Long, received: Boolean, family: ByteArray, code: Byte, payload: ByteArray, decoded: String?) =
      realm.executeTransaction {
        it.insert(CommHistoryRecord().apply {
          timestamp = time
          this.received = received
          deviceName = "Reader 1"
          commandFamily = family
          commandCode = code
          this.payload = payload
          this.decoded = decoded
        })
      }

  /** The visible texts of each row, after a layout pass. */
  private fun rows(list: RecyclerView): List<List<String>> {
    // Idles first, so updates posted to the main looper reach the list before it is measured.
    shadowOf(Looper.getMainLooper()).idle()
    // The list is measured and laid out by hand at 1080x1920, so it creates row views for the
    // current data before the rows are counted.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
    list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { i ->
      val row = list.getChildAt(i) as ViewGroup
      (0 until row.childCount).map { row.getChildAt(it) as TextView }.filter { it.isShown }.map { it.text.toString() }
    }
  }

  @Test
  fun listsRecordsNewestFirstTitledAndFollowsNewRecordsAndClearing() {
    val battery = GetBatteryCommand()
    // A sent battery command with no payload and no decoded text. It shares its timestamp with the
    // next record to check how ties are ordered.
    store(1000, false, battery.commandFamily, battery.commandCode, byteArrayOf(), null)
    // A received frame whose family and code the fragment has no title for, so the row shows the
    // unknown text.
    store(1000, true, byteArrayOf(0x7F, 0x7E), 0x05, byteArrayOf(0x0A, 0x1B), "Battery 87%")
    val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, CommHistoryFragment()).commitNow()
    val list = activity.findViewById<RecyclerView>(R.id.rv_comm_history)
    val title = activity.getString(R.string.syscommand_get_battery_title)
    val unknown = activity.getString(R.string.history_unknown_message)

    val shown = rows(list)
    assertEquals(2, shown.size)
    assertEquals(unknown, shown[0][0]) // same timestamp: the later one first
    assertEquals("Received from Reader 1", shown[0][1].substringBefore(" at "))
    // The frame line is family, code and payload in hex, separated by spaces: 7F7E, 05, 0A1B.
    assertEquals(listOf("7F7E 05 0A1B", "Battery 87%"), shown[0].drop(2))
    assertEquals(title, shown[1][0])
    assertEquals("Sent to Reader 1", shown[1][1].substringBefore(" at "))
    // With no payload, the frame line holds family and code only, and no decoded line follows.
    assertEquals(listOf(battery.commandFamily.joinToString("") { "%02X".format(it) } + " 01"), shown[1].drop(2))

    store(2000, false, battery.commandFamily, battery.commandCode, byteArrayOf(), null)
    // The newer record goes to the top of the open list: battery (2000), unknown (1000), battery
    // (1000).
    assertEquals(listOf(title, unknown, title), rows(list).map { it[0] })

    realm.executeTransaction { it.where(CommHistoryRecord::class.java).findAll().deleteAllFromRealm() }
    // Deleting every record empties the list.
    assertEquals(0, rows(list).size)
  }
}
