/*
 * Checked-change listener that shows the image, text and layout views while its button is checked.
 * When unchecked it sets them to GONE, so they take no layout space.
 */
package app.actions

import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import com.google.android.material.textfield.TextInputLayout

internal class VisibilityToggleListener(private val imageView: ImageView?,
                             private val textView: TextView?,
                             private val layout: TextInputLayout?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val visibility = if(isChecked) {
            View.VISIBLE
        }
        else {
            View.GONE
        }
        // Each view is optional, so a null one is skipped and the others still change.
        imageView?.visibility = visibility
        textView?.visibility = visibility
        layout?.visibility = visibility
    }
}
