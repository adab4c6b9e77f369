/*
 * One shared listener that dismisses the dialog whichever button was pressed.
 */
package app.actions

import android.content.DialogInterface

internal object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
