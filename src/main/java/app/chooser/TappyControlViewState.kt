/*
 * Holds the tappies a TappyControlView shows; as a data class it compares by contents.
 */
package app.chooser

data class TappyControlViewState(
        val tappies: Collection<NamedTappy>
)
