/*
 * Replaces the positive button's click listener once the dialog is shown, so the dialog closes
 * only when the paired ClickHandler returns true for the paired view.
 */
package app.actions

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog

internal class DialogShowListener(private val dialog: AlertDialog,
                                  private val pair: Pair<View, ClickHandler>):
        DialogInterface.OnShowListener {
    override fun onShow(di: DialogInterface?) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                ?.setOnClickListener {
                    if (pair.second.handleClick(pair.first)) {
                        dialog.dismiss()
                    }
                }
    }

}
