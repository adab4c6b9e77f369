/*
 * Feeds a RecyclerView with one row per NamedTappy, showing its name, a connection-status line, a
 * transport icon or a progress spinner, and a remove button. setItems replaces the whole list and
 * rebinds every row. onBindViewHolder hands each holder its item, and the item setter immediately
 * re-renders the row from the tappy's current status. Status is read only at that moment, so a
 * status change appears only after the list is set again or the row is rebound. The remove button
 * reports the holder's current item to whatever listener is set at click time.
 */
package app.chooser

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.tappy.Tappy
import com.calremex.bletappyexample.R
import tappy.UsbTappy

class TappyControlAdapter : RecyclerView.Adapter<TappyControlAdapter.TappyControlViewHolder>() {

    private var items: List<NamedTappy> = emptyList()
    /**
     * Null means remove clicks are dropped; it is read on each click, so a later setListener also
     * applies to rows already on screen.
     */
    private var listener: TappyControlListener? = null

    override fun onBindViewHolder(holder: TappyControlViewHolder, position: Int) {
        // An out-of-range position leaves the holder showing its previous item rather than
        // failing.
        items.getOrNull(position)?.let { holder.item = it }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TappyControlViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.list_tappy_control, parent, false)
        return TappyControlViewHolder(view)
    }

    fun setItems(newList: List<NamedTappy>) {
        this.items = newList
        // Every row rebinds with no diffing; rebinding is also the only way a row picks up a
        // changed tappy status.
        notifyDataSetChanged()
    }

    fun setListener(listener: TappyControlListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    inner class TappyControlViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Context of the inflated row, used for every color and drawable lookup below.
         */
        private val context: Context = itemView.context
        private val iconView: ImageView = itemView.findViewById(R.id.iv_icon)
        private val titleView: TextView = itemView.findViewById(R.id.tv_title)
        private val subtitleView: TextView = itemView.findViewById(R.id.tv_subtitle)
        private val progressBar: ProgressBar = itemView.findViewById(R.id.pb_connecting_indicator)
        private val secondaryButton: ImageButton = itemView.findViewById(R.id.ib_secondary_icon)

        /**
         * Assigning any item, even the same one, re-renders the row; assigning null leaves the
         * views as they were.
         */
        var item: NamedTappy? = null
            set(value) {
                field = value
                updateViews()
            }

        init {
            val removeIconTint = ContextCompat.getColor(context,
                    R.color.removeTappyColor)

            val secondaryIcon = ContextCompat.getDrawable(context,
                    R.drawable.ic_remove_circle_outline_black_24dp)?.let {
                DrawableCompat.wrap(it).also {
                    // Drawables loaded from the same resource share state, so mutating before
                    // tinting keeps this tint from reaching other users of the same icon.
                    it.mutate()
                    DrawableCompat.setTint(it, removeIconTint)
                }
            }
            secondaryButton.setImageDrawable(secondaryIcon)

            secondaryButton.setOnClickListener {
                // Looked up at click time, so a recycled holder reports the tappy it currently
                // shows.
                item?.let {
                    listener?.onRemoveTappy(it)
                }
            }
        }

        private fun updateViews() {
            item?.let {
                titleView.text = it.name

                // Any tappy other than UsbTappy gets the Bluetooth icon.
                val connectedIcon = when (it.tappy) {
                    is UsbTappy -> R.drawable.ic_usb_black_24dp
                    else -> R.drawable.ic_bluetooth_black_24dp
                }

                // Only connecting and disconnecting keep this true; every other branch clears it. Those two show
                // the spinner in place of the icon.
                var isInProgress = true
                // connection status codes reported by the tappy
                when(it.tappy.status) {
                    // Each settled state tints the transport icon with its own color; Closed
                    // reuses the disconnected color.
                    Tappy.STATUS_DISCONNECTED -> {
                        subtitleView.setText(R.string.status_disconnected)

                        val iconTint = ContextCompat.getColor(context,
                                R.color.disconnected_tappy_color)

                        val icon = ContextCompat.getDrawable(context,
                                connectedIcon)?.let {
                            DrawableCompat.wrap(it).also {
                                it.mutate()
                                DrawableCompat.setTint(it, iconTint)
                            }
                        }

                        iconView.setImageDrawable(icon)
                        isInProgress = false
                    }
                    // Clearing the drawable here means a later rebind to a settled state must set
                    // a fresh icon, which every settled branch does.
                    Tappy.STATUS_CONNECTING -> {
                        subtitleView.setText(R.string.status_connecting)
                        iconView.setImageDrawable(null)
                    }
                    Tappy.STATUS_DISCONNECTING -> {
                        subtitleView.setText(R.string.status_disconnecting)
                        iconView.setImageDrawable(null)
                    }
                    Tappy.STATUS_READY -> {
                        subtitleView.setText(R.string.status_ready)

                        val iconTint = ContextCompat.getColor(context,
                                R.color.connected_tappy_color)

                        val icon = ContextCompat.getDrawable(context,
                                connectedIcon)?.let {
                            DrawableCompat.wrap(it).also {
                                it.mutate()
                                DrawableCompat.setTint(it, iconTint)
                            }
                        }

                        iconView.setImageDrawable(icon)
                        isInProgress = false
                    }
                    Tappy.STATUS_ERROR -> {
                        subtitleView.setText(R.string.status_error)

                        val iconTint = ContextCompat.getColor(context,
                                R.color.error_tappy_color)

                        val icon = ContextCompat.getDrawable(context,
                                connectedIcon)?.let {
                            DrawableCompat.wrap(it).also {
                                it.mutate()
                                DrawableCompat.setTint(it, iconTint)
                            }
                        }

                        iconView.setImageDrawable(icon)
                        isInProgress = false
                    }
                    Tappy.STATUS_CLOSED -> {
                        // Unlike the other states, this label is a literal rather than a string
                        // resource, so it is not localized.
                        subtitleView.text = "Closed"

                        val iconTint = ContextCompat.getColor(context,
                                R.color.disconnected_tappy_color)

                        val icon = ContextCompat.getDrawable(context,
                                connectedIcon)?.let {
                            DrawableCompat.wrap(it).also {
                                it.mutate()
                                DrawableCompat.setTint(it, iconTint)
                            }
                        }

                        iconView.setImageDrawable(icon)
                        isInProgress = false
                    }
                    else -> isInProgress = false
                }

                // For example, STATUS_CONNECTING leaves isInProgress true, so the spinner shows
                // and the icon is removed from layout; STATUS_READY hides the spinner. An
                // unrecognized status changes neither text nor icon, so a recycled row keeps the
                // subtitle and drawable it showed before.
                if (isInProgress) {
                    progressBar.visibility = View.VISIBLE
                    iconView.visibility = View.GONE
                } else {
                    progressBar.visibility = View.GONE
                    iconView.visibility = View.VISIBLE
                }
            }
        }
    }
}
