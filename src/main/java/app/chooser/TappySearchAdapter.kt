/*
 * Shows discovered Bluetooth and USB devices as clickable rows and reports a tap to the selection
 * listener with the underlying device. setDevices diffs the incoming list against the current one,
 * so only changed rows are notified and rebound. Each holder remembers the item it was last bound
 * to, so its click handler can dispatch on the item's type.
 */
package app.chooser

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.calremex.bletappyexample.R

class TappySearchAdapter : RecyclerView.Adapter<TappySearchAdapter.DeviceViewHolder>() {

    private var devices: List<ChooserItem> = emptyList()

    private var listener : TappySelectionListener? = null

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) {
        holder.bind(devices[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.search_tappy_control, parent, false)
        return DeviceViewHolder(view)
    }

    fun setDevices(newList: List<ChooserItem>) {
        // The diff must run while devices still holds the old list, and the new list must be in
        // place before updates are dispatched, because those notifications rebind rows by
        // position.
        val diff = DiffUtil.calculateDiff(DeviceDiffCallback(newList, this.devices))
        this.devices = newList
        diff.dispatchUpdatesTo(this)
    }

    fun setListener(listener: TappySelectionListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    inner class DeviceViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: AppCompatImageView = itemView.findViewById(R.id.iv_icon)
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val subtitleView: TextView = itemView.findViewById(R.id.tv_subtitle)

        private var device: ChooserItem? = null

        init {
            itemView.setOnClickListener {
                device?.let { device ->
                    if (listener == null) return@let

                    // A ChooserItem that is neither kind is ignored.
                    when (device) {
                        is BleDeviceItem -> listener?.onBleDeviceSelected(device.device)
                        is UsbDeviceItem -> listener?.onUsbDeviceSelected(device.device)
                    }
                }
            }
        }

        fun bind(device: ChooserItem) {
            titleView.text = device.name
            subtitleView.text = device.description
            this.device = device

            // Other kinds set no icon, so the row keeps whatever image the recycled view last had.
            if (device is BleDeviceItem) {
                icon.setImageResource(R.drawable.ic_bluetooth_black_24dp)
            } else if (device is UsbDeviceItem) {
                icon.setImageResource(R.drawable.ic_usb_black_24dp)
            }
        }
    }

    class DeviceDiffCallback(
            private val newTappies: List<ChooserItem>,
            private val oldTappies: List<ChooserItem>
    ) : DiffUtil.Callback() {

        /**
         * Rows count as the same item when the items are equal; if equal items differ in
         * contentKey, areContentsTheSame reports a change and only that row is rebound.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int)
                = newTappies[newItemPosition] == oldTappies[oldItemPosition]

        override fun getNewListSize() = newTappies.size

        override fun getOldListSize() = oldTappies.size

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int)
                = newTappies[newItemPosition].contentKey == oldTappies[oldItemPosition].contentKey
    }
}
