/*
 * Four singleton scratch states; a when over them can stay exhaustive.
 */
package wristband

sealed class ScratchState {
    object Unscratched : ScratchState()
    object Pending : ScratchState()
    object Voided : ScratchState()
    object Scratched : ScratchState()
}
