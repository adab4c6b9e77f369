/*
 * Keeps the selector state in a behavior relay and rebuilds it from the catalog on every family
 * choice. Each new subscriber first gets the latest state and then every later one.
 */
package app.actions

import android.content.Context
import app.commands.CommandCatalog
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Starts on family 0 (all commands); each selectFamily pushes a new state, even for the same id.
 */
class CommandSelectorViewModelImpl(context: Context, private val catalog: CommandCatalog) : CommandSelectorViewModel {
    /**
     * The relay is seeded, so a subscriber gets family 0's state at once; catalog is a constructor
     * property, so it is already set when this runs.
     */
    private val stateRelay = BehaviorRelay.createDefault(stateFor(0))

    override fun selectFamily(id: Int) {
        stateRelay.accept(stateFor(id))
    }

    override fun stateObservable(): Observable<CommandSelectorViewState> {
        return stateRelay
    }

    private fun stateFor(familyId: Int): CommandSelectorViewState {
        return CommandSelectorViewState(familyId, catalog.getCommandFamilies(), catalog.getCommandsForFamily(familyId))
    }
}
