/*
 * One-method lookup that returns the chooser view model.
 */
package app.chooser

/**
 * Implemented by the activity that hosts a ChooseTappiesView; the view asks it for its view model
 * when attached.
 */
interface ChooseTappiesHost {
    fun chooseTappiesViewModel(): ChooseTappiesViewModel
}
