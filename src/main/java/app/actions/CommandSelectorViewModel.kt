/*
 * Contract for choosing a command family and observing the selector state it produces.
 */
package app.actions

import io.reactivex.Observable

interface CommandSelectorViewModel {
    fun selectFamily(id: Int)

    fun stateObservable(): Observable<CommandSelectorViewState>
}
