/*
 * Callback for when a command family is picked from a list.
 */
package app.actions

import app.commands.CommandFamily

interface FamilyListener {
    fun onFamilySelected(family: CommandFamily)
}
