/*
 * Shows the message history in a RecyclerView. onCreateView opens a Realm instance, queries every
 * CommHistoryRecord by descending timestamp and hands the results to HistoryAdapter, handing them
 * again on every change. onDestroyView undoes this in reverse order. Each row wraps its record in
 * RecordMessage so CommandCatalog can find a title, then shows direction, device, time, the hex
 * bytes and any decoded text.
 */
package d2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.CommandMessage
import app.commands.CommandCatalog
import b2.CommHistoryRecord
import com.calremex.bletappyexample.R
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import java.text.DateFormat
import java.util.Date

/**
 * Page 2 of the main pager: every stored message, newest first, following Realm's changes.
 */
class CommHistoryFragment : Fragment() {
  /**
   * Held from onCreateView to onDestroyView so the instance opened with the view is closed with
   * it.
   */
  private var realm: Realm? = null
  /**
   * Kept so its change listener can be removed before Realm closes.
   */
  private var results: RealmResults<CommHistoryRecord>? = null

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    val view = inflater.inflate(R.layout.fragment_comm_history, container, false) as RecyclerView
    // The catalog is built on the inflater's context and is used here only to find row titles.
    val adapter = HistoryAdapter(CommandCatalog(inflater.context))
    view.layoutManager = LinearLayoutManager(inflater.context)
    view.adapter = adapter
    // Inside also, the name realm still means the field, because the local isn't in scope yet, so
    // the instance is stored for onDestroyView.
    val realm = Realm.getDefaultInstance().also { realm = it }
    results = realm.where(CommHistoryRecord::class.java).sort("timestamp", Sort.DESCENDING).findAll().also {
      adapter.setRecords(it)
      // Realm invokes this with the updated results whenever they change, and the whole list is
      // bound again.
      it.addChangeListener { changed -> adapter.setRecords(changed) }
    }
    return view
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // The listener is removed before close, so no callback arrives for a closed Realm.
    results?.removeAllChangeListeners()
    results = null
    realm?.close()
    realm = null
  }

  /** The record's bytes as a message, so the catalog can name it. */
  private class RecordMessage(private val record: CommHistoryRecord) : CommandMessage {
    /**
     * Null bytes become empty arrays, so the catalog lookup is never handed null.
     */
    override fun getCommandFamily(): ByteArray = record.commandFamily ?: ByteArray(0)
    override fun getCommandCode(): Byte = record.commandCode
    override fun getPayload(): ByteArray = record.payload ?: ByteArray(0)
    /**
     * The record is only read and never filled, so parsing does nothing.
     */
    override fun parsePayload(payload: ByteArray) {}
  }

  private class HistoryAdapter(private val catalog: CommandCatalog) : RecyclerView.Adapter<HistoryViewHolder>() {
    private var records: List<CommHistoryRecord> = emptyList()
    /** findCommand builds candidate commands by reflection, so each family and code is looked up once. */
    private val titles = HashMap<String, Int?>()

    fun setRecords(newRecords: List<CommHistoryRecord>) {
      // A copy, so the adapter keeps a fixed list between updates rather than the live results.
      records = newRecords.toList()
      notifyDataSetChanged()
    }

    override fun getItemCount() = records.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        HistoryViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_comm_history, parent, false))

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
      val record = records[position]
      val context = holder.itemView.context
      val family = hex(record.commandFamily)
      val code = hex(byteArrayOf(record.commandCode))
      // The key joins family hex and code hex; for example, family {0x00, 0x01} with code 0x02
      // gives "0001:02".
      val titleRes = titles.getOrPut("$family:$code") { catalog.findCommand(RecordMessage(record))?.titleRes }
      // Without a title the row falls back to the unknown-message string.
      holder.title.text = context.getString(titleRes ?: R.string.history_unknown_message)
      val device = record.deviceName ?: context.getString(R.string.unknown_tappy_name)
      // timestamp is read as milliseconds since the epoch and shown as a medium-length time in the
      // default locale.
      val time = DateFormat.getTimeInstance(DateFormat.MEDIUM).format(Date(record.timestamp))
      holder.origin.text = context.getString(
          if (record.received) R.string.history_received_from else R.string.history_sent_to, device, time)
      // trim drops the gap an empty part leaves; for example, no payload gives "0001 02" with no
      // trailing space.
      holder.bytes.text = "$family $code ${hex(record.payload)}".trim()
      holder.decoded.text = record.decoded
      // Rows without decoded text hide the field so it takes no space.
      holder.decoded.visibility = if (record.decoded == null) View.GONE else View.VISIBLE
    }

    private fun hex(bytes: ByteArray?) = bytes?.joinToString("") { "%02X".format(it) } ?: ""
  }

  private class HistoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val title: TextView = view.findViewById(R.id.tv_history_title)
    val origin: TextView = view.findViewById(R.id.tv_history_origin)
    val bytes: TextView = view.findViewById(R.id.tv_history_bytes)
    val decoded: TextView = view.findViewById(R.id.tv_history_decoded)
  }
}
