/*
 * Vertical list that owns its adapter and shows the tappies of the current view state sorted by
 * name. setViewState replaces the state and hands the adapter a freshly sorted list; the listener
 * goes straight to the adapter.
 */
package app.chooser

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.util.Collections

class TappyControlView(context: Context)
    : RecyclerView(context) {

    private lateinit var adapter: TappyControlAdapter
    private val comparator: Comparator<NamedTappy> = DeviceNameComparator()

    private var viewState: TappyControlViewState = TappyControlViewState(setOf())

    init {
        setupAdapter(context)
    }

    private fun setupAdapter(context: Context) {
        layoutManager = LinearLayoutManager(context)
        adapter = TappyControlAdapter()

        setAdapter(adapter)
        refreshItems()
    }

    private fun refreshItems() {
        // Collections.sort works in place, so copying first leaves the state's own collection
        // unsorted and untouched.
        adapter.setItems(ArrayList(viewState.tappies).apply {
            Collections.sort(this, comparator)
        })
    }

    fun setTappyControlListener(tappyControlListener: TappyControlListener?) {
        adapter.setListener(tappyControlListener)
    }

    fun setViewState(newState: TappyControlViewState) {
        viewState = newState
        refreshItems()
    }
}
