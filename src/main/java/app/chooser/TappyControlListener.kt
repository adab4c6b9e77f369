/*
 * One-method callback a connected reader's row uses to ask for its removal.
 */
package app.chooser

interface TappyControlListener {
    /**
     * The row's remove button was tapped.
     */
    fun onRemoveTappy(namedTappy: NamedTappy)
}
