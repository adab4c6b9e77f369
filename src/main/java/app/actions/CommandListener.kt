/*
 * Callback for when a command option is picked from a list.
 */
package app.actions

import app.commands.CommandOption

interface CommandListener {
    fun onCommandSelected(command: CommandOption)
}
