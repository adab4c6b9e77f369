/*
 * Pairs a family with its selected flag; equality compares both fields.
 */
package app.actions

import app.commands.CommandFamily

data class SelectableFamilyOption(val family: CommandFamily, val selected: Boolean)
