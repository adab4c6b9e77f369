/*
 * Describes one entry of the command list. The secondary constructor wraps a single message class
 * in a one-element list. The titleResId, descriptionResId and commandTypes getters return the
 * primary properties unchanged.
 */
package app.commands

/**
 * One entry of the command list: its id, family id (1..8), icon, title and description strings,
 * and the message classes it sends.
 */
data class CommandOption(
    val id: Int,
    val family: Int,
    val iconRes: Int,
    val titleRes: Int,
    val descriptionRes: Int,
    val commandClasses: List<Class<*>>
) {
    constructor(id: Int, family: Int, iconRes: Int, titleRes: Int, descriptionRes: Int, commandClass: Class<*>) :
        this(id, family, iconRes, titleRes, descriptionRes, listOf(commandClass))

    val titleResId: Int get() = titleRes
    val descriptionResId: Int get() = descriptionRes
    val commandTypes: List<Class<*>> get() = commandClasses
}
