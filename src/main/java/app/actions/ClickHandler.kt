/*
 * One-method contract shared by the command dialogs' send listeners.
 */
package app.actions

import android.view.View

/**
 * Reads a command dialog's fields and sends the command. True closes the dialog; false keeps it
 * open (see DialogShowListener).
 */
interface ClickHandler {
    fun handleClick(v: View): Boolean
}
