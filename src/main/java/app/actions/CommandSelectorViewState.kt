/*
 * Holds an immutable snapshot that the selector renders: the selected family id, the families and
 * the commands; createEmpty gives id 0 and no items.
 */
package app.actions

import app.commands.CommandFamily
import app.commands.CommandOption

data class CommandSelectorViewState(val selectedCommandFamily: Int,
                                    val familyOptions: List<CommandFamily>,
                                    val commandOptions: List<CommandOption>) {
    companion object Factory {
        fun createEmpty(): CommandSelectorViewState {
            return CommandSelectorViewState(0, emptyList(), emptyList())
        }
    }
}
