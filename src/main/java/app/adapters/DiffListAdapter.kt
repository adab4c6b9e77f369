/*
 * Keeps the adapter's current list in items. On submitList it runs DiffUtil over the old and new
 * lists with the subclass's areItemsTheSame and areContentsTheSame, then swaps the list in and
 * dispatches only the insert, remove, move and change events. Subclasses bind by item, because the
 * position overload looks the item up in items.
 */
package app.adapters

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter over a list that submitList replaces, telling the RecyclerView only what
 * changed (by the subclass's item and content comparisons).
 */
abstract class DiffListAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {
    private var items: List<T> = emptyList()

    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean

    abstract fun onBindViewHolder(holder: VH, item: T)

    fun submitList(list: List<T>) {
        val oldItems = items
        // calculateDiff runs synchronously on the calling thread, so the whole comparison finishes
        // before this call returns.
        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = oldItems.size
            override fun getNewListSize() = list.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                    this@DiffListAdapter.areItemsTheSame(oldItems[oldPosition], list[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                    this@DiffListAdapter.areContentsTheSame(oldItems[oldPosition], list[newPosition])
        })
        // items is replaced before dispatching, because dispatchUpdatesTo makes RecyclerView call
        // getItemCount and bind, and those must already see the new list.
        items = list
        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindViewHolder(holder, items[position])
    }
}
