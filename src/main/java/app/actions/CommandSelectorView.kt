/*
 * A view with two grids, one of command families and one of commands, fed by
 * CommandSelectorViewState values from the hosting activity's view model. On attach it finds the
 * activity through the context wrappers and subscribes to the state stream. Each new state then
 * redraws both lists on the UI thread, and detaching disposes the subscription. Family taps go
 * back to the view model, while command taps open a dialog directly.
 */
package app.actions

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.commands.CommandFamily
import app.commands.CommandOption
import com.calremex.bletappyexample.R
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import kotlin.math.max
import org.jetbrains.anko.find

class CommandSelectorView(context: Context) : ConstraintLayout(context), FamilyListener, CommandListener {
    private var commandAdapter: CommandAdapter? = null
    private var familyAdapter: FamilyAdapter? = null

    /**
     * Starts empty, so the populateAdapters call during init submits empty lists before any host
     * state arrives.
     */
    private var state = CommandSelectorViewState.Factory.createEmpty()

    init {
        initViews(context)
    }

    private fun initViews(context: Context) {
        LayoutInflater.from(this.context).inflate(R.layout.command_selector_view, this, true)
        val width = context.resources.displayMetrics.widthPixels
        val cmdIconSize = context.resources.getDimension(R.dimen.command_selector_cmd_icon_size)
        val cmdIconMargin = context.resources.getDimension(R.dimen.command_selector_cmd_horiz_margin)
        val cmdSizeWithMargins = cmdIconSize + 2 * cmdIconMargin
        // Each column takes one and a half icon widths, at least one column
        val cmdColCount = max(width / (1.5 * cmdSizeWithMargins).toInt(), 1)
        // For example, a 1080 px width with a 48 px icon and 8 px margins gives 64, then 96 after
        // the factor, so 11 columns; the divisor is truncated to an int before the integer
        // division.
        val cmdLayoutManager = GridLayoutManager(context, cmdColCount)
        commandAdapter = CommandAdapter(this)
        val commandSelector = find<RecyclerView>(R.id.rv_command_selector)
        commandSelector.adapter = commandAdapter
        commandSelector.layoutManager = cmdLayoutManager

        val commandFamIconSize = context.resources.getDimension(R.dimen.command_selector_fam_icon_size)
        val commandFamIconMargin = context.resources.getDimension(R.dimen.command_selector_fam_horiz_margin)
        val commandFamSizeWithMargins = commandFamIconSize + 2 * commandFamIconMargin
        // Same column rule as the command grid, using the family dimensions.
        val commandFamColCount = max(width / (1.5 * commandFamSizeWithMargins).toInt(), 1)
        val commandFamLayoutManager = GridLayoutManager(context, commandFamColCount)
        familyAdapter = FamilyAdapter(this)
        val familySelector = find<RecyclerView>(R.id.rv_command_family_selector)
        familySelector.adapter = familyAdapter
        familySelector.layoutManager = commandFamLayoutManager

        populateAdapters()
    }

    private fun populateAdapters() {
        // Each family is wrapped with a flag that is true where its id equals
        // selectedCommandFamily, and FamilyAdapter uses that flag for coloring.
        val selectableOptions = ArrayList<SelectableFamilyOption>(state.familyOptions.size)
        state.familyOptions.forEach {
            selectableOptions.add(SelectableFamilyOption(it, it.id == state.selectedCommandFamily))
        }
        familyAdapter?.submitList(selectableOptions)
        commandAdapter?.submitList(state.commandOptions)
    }

    private var subscription: Disposable? = null

    private var callbacks: CommandSelectorViewModel? = null

    /**
     * Only the id is reported; the highlighted family changes only once the view model emits a new
     * state.
     */
    override fun onFamilySelected(family: CommandFamily) {
        callbacks?.selectFamily(family.id)
    }

    override fun onCommandSelected(command: CommandOption) {
        // Unwrap the context until the hosting activity is reached
        var activityContext: Context? = context
        // Stops at the first Activity or at a context that is not a wrapper; if no Activity is
        // reached, the tap does nothing.
        while (activityContext !is Activity && activityContext is ContextWrapper) {
            activityContext = activityContext.baseContext
        }

        // AppCompat hosts get a dialog fragment tagged configure_tcmp, while plain activities get
        // a dialog from CommandDataViews, which may be null, in which case nothing is shown.
        if (activityContext is AppCompatActivity) {
            val dialog = CommandErrorDialogFragment.newInstance(command)
            dialog.show(activityContext.supportFragmentManager, "configure_tcmp")
        } else if (activityContext is Activity) {
            val dialog = CommandDataViews.buildCommandDialog(activityContext, command)
            dialog?.show()
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Same unwrapping as for command taps, because the view model comes from the activity.
        var activityContext: Context? = context
        while (activityContext !is Activity && activityContext is ContextWrapper) {
            activityContext = activityContext.baseContext
        }

        // Without a CommandSelectorHost, callbacks stay null, so no state arrives and family
        // taps are ignored.
        callbacks = (activityContext as? CommandSelectorHost)?.commandSelectorViewModel()

        subscription = callbacks?.stateObservable()?.subscribe(object : Consumer<CommandSelectorViewState> {
            override fun accept(newState: CommandSelectorViewState) {
                // post runs the update on the view's UI thread, so state and the adapters are
                // changed there whatever thread the stream emits on.
                post {
                    state = newState
                    populateAdapters()
                }
            }
        })
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // callbacks is kept, and the next attach replaces both it and the subscription.
        subscription?.dispose()
    }
}
