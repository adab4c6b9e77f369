/*
 * Returns a newly built ChooseTappiesView as the page's whole view. Container and saved state are
 * ignored, so nothing is restored here.
 */
package d2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.chooser.ChooseTappiesView

/**
 * Page 0: find, connect and disconnect readers. The view gets its state from the hosting activity.
 */
class ManageDevicesFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return ChooseTappiesView(requireContext())
    }
}
