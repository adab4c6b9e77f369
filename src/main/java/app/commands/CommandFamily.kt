package app.commands

/** A family tab of the command list: id 0 is "all", 1..8 the families. */
data class CommandFamily(val id: Int, val iconRes: Int, val titleRes: Int)
