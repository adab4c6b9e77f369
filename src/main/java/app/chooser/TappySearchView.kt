/*
 * Vertical list of discovered devices. Assigning currentTappies sorts a copy with the comparator
 * from DeviceOrder and passes it to the adapter, which diffs it against the previous list. The
 * selection listener goes straight to the adapter.
 */
package app.chooser

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class TappySearchView(context: Context)
    : RecyclerView(context) {

    private lateinit var adapter: TappySearchAdapter
    private val comparator: Comparator<ChooserItem> = DeviceOrder.getComparator()

    var currentTappies: Collection<ChooserItem> = setOf()
        set(value) {
            field = value
            refreshList()
        }

    init {
        setupAdapter(context)
    }

    private fun setupAdapter(context: Context) {
        layoutManager = LinearLayoutManager(context)
        adapter = TappySearchAdapter()

        setAdapter(adapter)
        // The property initializer sets the field without calling the setter, so this assignment
        // first pushes a list, an empty one, to the adapter.
        currentTappies = setOf()
    }

    protected fun refreshList() {
        adapter.setDevices(currentTappies.sortedWith(comparator))
    }

    fun setTappySelectionListener(tappySelectionListener: TappySelectionListener?) {
        adapter.setListener(tappySelectionListener)
    }
}
