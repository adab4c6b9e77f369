/*
 * Single-method lookup the selector view calls for its view model.
 */
package app.actions

/**
 * The activity hosting a CommandSelectorView gives it its view model through this.
 */
interface CommandSelectorHost {
    fun commandSelectorViewModel(): CommandSelectorViewModel
}
