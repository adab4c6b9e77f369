/*
 * Shows command options as tappable tiles in a RecyclerView, building each one from the
 * command_option layout and passing taps to the listener given at construction. DiffListAdapter
 * diffs the list using whole-item equality, and each holder remembers the option it last bound so
 * its click handler can report it.
 */
package app.actions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import app.adapters.DiffListAdapter
import app.commands.CommandOption
import com.calremex.bletappyexample.R
import org.jetbrains.anko.find
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textResource

class CommandAdapter(val listener: CommandListener) : DiffListAdapter<CommandOption, CommandAdapter.CommandViewHolder>() {
    /**
     * Identity and contents both use equals, so an option that changes in any field is never
     * matched to its old row as the same item.
     */
    override fun areItemsTheSame(oldItem: CommandOption, newItem: CommandOption): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: CommandOption, newItem: CommandOption): Boolean {
        return oldItem == newItem
    }

    override fun onBindViewHolder(holder: CommandViewHolder, item: CommandOption) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CommandViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.command_option, parent, false)
        return CommandViewHolder(view)
    }

    inner class CommandViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val context = rootView.context
        private val iconView: ImageView = rootView.find<ImageView>(R.id.iv_icon)
        private val titleView: TextView = rootView.find<TextView>(R.id.iv_title)

        /**
         * Null until the first bind, so a click on a holder that has not been bound does nothing.
         */
        var option: CommandOption? = null
            private set

        /**
         * The listener is attached once per holder and reads option only when clicked, so a
         * recycled holder reports whatever it currently shows.
         */
        init {
            rootView.setOnClickListener {
                option?.let {
                    listener.onCommandSelected(it)
                }
            }
        }

        fun bind(option: CommandOption) {

            val icon = option.iconRes
            val iconColor: Int = ContextCompat.getColor(context, R.color.colorUnselected)
            // The drawable is wrapped and mutated before tinting so the tint applies only to this
            // copy and not to other users of the same resource drawable; a null drawable clears
            // the icon view.
            val iconDrawable = ContextCompat.getDrawable(context, icon)?.let {
                val tintedIcon = DrawableCompat.wrap(it)
                tintedIcon.mutate()
                DrawableCompat.setTint(tintedIcon, iconColor)
                tintedIcon
            }

            iconView.setImageDrawable(iconDrawable)
            titleView.textResource = option.titleRes
            // Icon and title always take the unselected color because command options carry no
            // selection state.
            titleView.textColor = ContextCompat.getColor(context, R.color.colorUnselected)

            this.option = option
        }
    }
}
