/*
 * Pairs a Tappy with a name; the chooser lists these as active devices.
 */
package app.chooser

import app.tappy.Tappy

data class NamedTappy(val tappy: Tappy, val name: String)
