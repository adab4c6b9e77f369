/*
 * Builds the dialog shown for a command whose integer id is passed in the fragment arguments by
 * newInstance. onCreateDialog looks the id up in CommandCatalog and uses the dialog from
 * CommandDataViews if there is one; otherwise it shows a generic error alert whose OK button
 * dismisses it.
 */
package app.actions

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.commands.CommandCatalog
import app.commands.CommandOption
import com.calremex.bletappyexample.R

class CommandErrorDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Both throw if the fragment is not attached when the dialog is built.
        val activity = activity!!
        val context = context!!

        val errorDialogBuilder = AlertDialog.Builder(activity)
        // The fallback of -1 applies only when there are no arguments.
        val commandId = arguments?.getInt(COMMAND_ID_KEY) ?: -1
        val command = CommandCatalog(context).getCommandById(commandId)
        if (command != null) {
            val commandDialog = CommandDataViews.buildCommandDialog(activity, command)
            // If this is null, control falls through to the generic error alert.
            if (commandDialog != null) {
                return commandDialog
            }
        }
        //if something went wrong, just show a generic error
        return AlertDialog.Builder(activity, R.style.AppTheme_Dialog)
                .setTitle(R.string.error)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, DismissClickListener.instance)
                .create()
    }

    private class DismissClickListener : DialogInterface.OnClickListener {
        companion object {
            /**
             * The listener holds no state, so one shared instance serves every dialog.
             */
            val instance = DismissClickListener()
        }

        override fun onClick(di: DialogInterface?, i: Int) {
            di?.dismiss()
        }
    }

    companion object {
        private const val COMMAND_ID_KEY = "TAPPY_COMMAND_ID"

        /**
         * Only the id goes in the arguments, so the dialog can be rebuilt from the catalog after
         * the fragment is recreated.
         */
        fun newInstance(commandOption: CommandOption): CommandErrorDialogFragment {
            val args = Bundle()
            args.putInt(COMMAND_ID_KEY, commandOption.id)
            val fragment = CommandErrorDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
