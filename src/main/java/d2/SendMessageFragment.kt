/*
 * Returns a new CommandSelectorView, built on the inflater's context, as the page's only view each
 * time the view is created.
 */
package d2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.actions.CommandSelectorView

/**
 * Page 1 of the main pager: the command families and their commands.
 */
class SendMessageFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return CommandSelectorView(inflater.context)
    }
}
