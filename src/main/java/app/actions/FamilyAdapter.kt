/*
 * Shows command families as tappable tiles, each wrapped with a selected flag that picks accent or
 * unselected coloring. Diffing matches rows by family id and treats them as unchanged when their
 * flags are equal. Each holder keeps the option it last bound so that clicks report that family to
 * the listener.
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
import com.calremex.bletappyexample.R
import org.jetbrains.anko.find

class FamilyAdapter(val listener: FamilyListener) : DiffListAdapter<SelectableFamilyOption, FamilyAdapter.FamilyViewHolder>() {
    override fun areItemsTheSame(oldItem: SelectableFamilyOption, newItem: SelectableFamilyOption): Boolean {
        return oldItem.family.id == newItem.family.id
    }

    /**
     * Only the flag is compared, so a family whose title or icon changes under the same id with
     * the same flag is treated as unchanged.
     */
    override fun areContentsTheSame(oldItem: SelectableFamilyOption, newItem: SelectableFamilyOption): Boolean {
        return oldItem.selected == newItem.selected
    }

    override fun onBindViewHolder(holder: FamilyViewHolder, item: SelectableFamilyOption) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FamilyViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.command_family_option, parent, false)
        return FamilyViewHolder(view)
    }

    inner class FamilyViewHolder(rootView: View) : RecyclerView.ViewHolder(rootView) {
        private val context = rootView.context
        private val iconView: ImageView = rootView.find<ImageView>(R.id.iv_icon)
        private val titleView: TextView = rootView.find<TextView>(R.id.tv_title)

        /**
         * Null until the first bind, so a click on a holder that has not been bound does nothing.
         */
        var option: SelectableFamilyOption? = null
            private set

        init {
            rootView.setOnClickListener {
                option?.let {
                    listener.onFamilySelected(it.family)
                }
            }
        }

        fun bind(option: SelectableFamilyOption) {
            // The selected flag picks colorAccent for both icon tint and title; moving the
            // selection flips two rows' flags, so those two rows differ in content.
            val iconColorRes = if (option.selected) {
                R.color.colorAccent
            } else {
                R.color.colorUnselected
            }
            val iconColor = ContextCompat.getColor(context, iconColorRes)
            // Wrapping and mutating keeps the tint on this copy only, so other families using the
            // same drawable keep their own color; a null drawable clears the icon view.
            val icon = ContextCompat.getDrawable(context, option.family.iconRes)?.let {
                val tintedIcon = DrawableCompat.wrap(it)
                tintedIcon.mutate()
                DrawableCompat.setTint(tintedIcon, iconColor)
                tintedIcon
            }

            iconView.setImageDrawable(icon)
            titleView.setTextColor(ContextCompat.getColor(context, iconColorRes))
            // titleRes is passed as a string resource id, not as text.
            titleView.setText(option.family.titleRes)

            this.option = option
        }
    }
}
