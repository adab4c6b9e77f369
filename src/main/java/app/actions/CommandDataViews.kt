/*
 * Builds the input dialog for one command option. buildCommandDialog asks buildCommandView for a
 * view and a click handler. buildCommandView settles on one command class from the option's
 * candidate types, inflates a matching layout and sets its title, labels, icons, input types,
 * length filters and text watchers. Two- and three-entry candidate lists that match the fixed type
 * lists go to the continuous, timeout or modulation/AFI builders instead. Every layout is wrapped
 * by wrapInflatedLayout, and timeout sliders are set up by bindTimeoutSlider; the wrapped view
 * goes into an AlertDialog, and the view and handler pair goes to its show listener.
 */
package app.actions

import actions.ActionListeners.*
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import app.command.AppCommand
import app.command.TappyTagHandshakeCommand
import app.command.AutoPollNdefCommand
import app.command.ContinuousCommand
import app.command.ContinuousModeCommand
import app.command.DispatchTagsCommand
import app.command.AutoPollCommand
import app.command.ScanNdefCommand
import app.command.ScanTagCommand
import app.command.TextMessageCommand
import app.command.EmulateTextCommand
import app.command.LockTagCommand
import app.command.WriteUriCommand
import app.command.EmulateUriCommand
import app.commands.CommandOption
import app.command.DetectMifareClassicCommand
import app.command.PageRangeCommand
import app.standalone.GetCheckinsCommand
import app.standalone.ReadCheckinCardUidCommand
import app.standalone.SetDateTimeCommand
import app.standalone.SetStationIdCommand
import app.standalone.SetStationNameCommand
import app.system.SetConfigItemCommand
import app.system.SetBootConfigurationCommand
import app.system.ConfigureScanCooldownCommand
import app.ntag.NtagReadNdefWithPasswordBytesCommand
import app.ntag.NtagReadNdefWithPasswordStringCommand
import app.ntag.NtagWriteTextWithPasswordBytesCommand
import app.ntag.NtagWriteTextWithPasswordStringCommand
import app.ntag.NtagWriteUriWithPasswordBytesCommand
import app.ntag.NtagWriteUriWithPasswordStringCommand
import app.packet.prefixed.TopupWristbandShortCommand
import app.packet.prefixed.DebitWristbandFullCommand
import app.packet.prefixed.EventIdPacket
import app.packet.prefixed.TopupWristbandFullCommand
import app.packet.prefixed.CloseoutWristbandCommand
import app.packet.prefixed.DebitWristbandShortCommand
import app.packet.prefixed.GetWristbandStatusCommand
import app.payload.ChangeWriteNdefPasswordCommand
import app.payload.ChangeReadNdefPasswordCommand
import app.payload.StMicroWriteNdefWithPasswordCommand
import app.payload.GetI2cSettingCommand
import app.payload.UnlockReadAccessCommand
import app.payload.LockReadAccessCommand
import app.payload.StMicroReadNdefWithPasswordCommand
import app.payload.UnlockWriteAccessCommand
import app.payload.LockWriteAccessCommand
import app.payload.PermaLockNdefWriteAccessCommand
import app.payload.base.PayloadBase
import ble.payload.TransceiveApduCommand
import ble.payload.DetectType4Command
import ble.payload.DetectType4ModulatedCommand
import ble.payload.DetectHceTargetCommand
import ble.payload.DetectType4ModulatedWithAfiCommand
import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.findOptional
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textResource
import org.jetbrains.anko.wrapContent

/**
 * Holds no state besides the three fixed type lists, so every call builds fresh views and
 * handlers; buildCommandDialog is the only non-private entry point.
 */
object CommandDataViews {

    /**
     * Matched against a two-entry candidate list with containsAll, so the order of the option's
     * types does not matter; a match is sent to buildContinuousCommandView.
     */
    private val continuousCommandTypes: List<Class<out AppCommand>> =
            listOf<Class<out AppCommand>>(ScanNdefCommand::class.java,
                ContinuousModeCommand::class.java)

    /**
     * Checked only when there are exactly two candidates and only after continuousCommandTypes has
     * failed to match; a match is sent to buildContinuousTimeoutView.
     */
    private val modulationCommandTypes: List<Class<out AppCommand>> =
            listOf<Class<out AppCommand>>(ScanTagCommand::class.java,
                ContinuousCommand::class.java)

    /**
     * Checked only when there are exactly three candidates; a match is sent to
     * buildModulationAfiView, which handles all three types in one view.
     */
    private val threeWayCommandTypes: List<Class<out PayloadBase>> =
            listOf<Class<out PayloadBase>>(DetectType4Command::class.java,
                DetectType4ModulatedCommand::class.java, DetectType4ModulatedWithAfiCommand::class.java)

    /**
     * Does nothing unless the layout has both the timeout label and the slider, so it can be
     * called for any wrapped layout; those without a timeout row are left as they are.
     */
    private fun bindTimeoutSlider(context: Context, commandRoot: View) {
        val timeoutValue = commandRoot.findOptional<TextView>(R.id.tv_timeout_value)
        val timeoutSlider = commandRoot.findOptional<SeekBar>(R.id.sb_timeout_selection)
        if (timeoutValue != null && timeoutSlider != null) {
            // Limits the slider to twelve positions, 0 through 11; SeekBar clamps any larger
            // progress from the layout down to 11.
            timeoutSlider.max = 11

            val updater = TimeoutLabelUpdater(timeoutValue, context)
            // Called once by hand with fromUser false so the label shows the slider's starting
            // position before any drag; registering the listener on the next line does not fire it
            // for the current value.
            updater.onProgressChanged(timeoutSlider, timeoutSlider.progress, false)

            timeoutSlider.setOnSeekBarChangeListener(updater)
        }
    }

    /**
     * Returns null only when the option lists no command types; every other path returns the
     * wrapped root view paired with the handler that acts on it. The single type is chosen first,
     * then a chain of identity checks picks the layout and its wiring.
     */
    private fun buildCommandView(ctx: Context, option:CommandOption): Pair<View, ClickHandler>?{
        val candidateTypes = option.commandTypes
        val type: Class<*>

        // An empty list leaves nothing to build, and buildCommandDialog then returns null instead
        // of a dialog.
        if (candidateTypes.isEmpty()) {
            return null
        } else if (candidateTypes.size > 1) {
            if (candidateTypes.size == 2) {
                // See if this is a continuous command
                if (candidateTypes.containsAll(continuousCommandTypes)) {
                    return buildContinuousCommandView(ctx, option)
                }

                // See if this is the second pair of continuous commands
                if (candidateTypes.containsAll(modulationCommandTypes)) {
                    return buildContinuousTimeoutView(ctx, option)
                }

                // unknown, pick the first one
                type = candidateTypes[0]
            } else if (candidateTypes.size == 3) {
                // See if this is a three way command
                if (candidateTypes.containsAll(threeWayCommandTypes)) {
                    return buildModulationAfiView(ctx, option)
                }

                // unknown, pick the first one
                type = candidateTypes[0]
            } else {
                // unknown, pick the first one
                type = candidateTypes[0]
            }
        } else {
            // A single candidate is used as is.
            type = candidateTypes[0]
        }


        // TappyTagHandshakeCommand takes a string message and a timeout value
        if (type === TappyTagHandshakeCommand::class.java) {
            // The checks compare Class objects with ===, so only the exact class matches; a
            // subclass of a listed command falls through to the no-argument view at the end. For
            // the handshake, the layout carries a message field and a timeout row.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            // find, unlike findOptional, expects the view to be in the layout; the fields this
            // branch wires are looked up that way, while title and description are set only if
            // present.
            val messageContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val messageView = commandRoot.find<EditText>(R.id.et_message)
            // Appending to the existing filters array keeps any filters the layout already
            // defines; assigning a new array with only AllCaps would drop them.
            messageView.filters = messageView.filters + InputFilter.AllCaps()
            messageView.addTextChangedListener(HexMessageWatcher(messageView, ctx, messageContainer))

            bindTimeoutSlider(ctx, commandRoot)

            // The handler gets the whole wrapped root rather than single fields, together with the
            // context.
            return Pair(commandRoot, SendMessageClickListener(commandRoot, ctx))
        } else if (type === EnableBluetoothPinCommand::class.java) {
            // Six digit BLE PIN
            val commandRoot = ctx.wrapInflatedLayout(R.layout.message_command_data_view)
            // The generic message layout is relabelled for a PIN, so the label and icon come from
            // here rather than from the layout.
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_ble_pin
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_lock_black_24dp

            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            val pinContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val pinInput = commandRoot.find<EditText>(R.id.et_message)
            // A number input type brings up a digit keyboard; the length filter on the next line
            // caps the entry at six characters.
            pinInput.inputType = InputType.TYPE_CLASS_NUMBER
            // LengthFilter keeps only what fits, so pasting 12345678 leaves 123456 in the field.
            pinInput.filters = pinInput.filters + InputFilter.LengthFilter(6)
            pinInput.addTextChangedListener(PinDigitsWatcher(pinInput,pinContainer,ctx))

            return Pair(commandRoot, SendPinClickListener(commandRoot,ctx))

        }else if (type === ConfigureScanCooldownCommand::class.java) {
            // The cooldown layout has its own seek bar and label rather than the timeout row, so
            // bindTimeoutSlider is not used here.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.configure_scan_cooldown_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            val cooldownText = commandRoot.find<TextView>(R.id.tv_cardcache_value)
            val cooldownSeekBar = commandRoot.find<SeekBar>(R.id.sb_cardcache_selection)

            // Primed by hand like the timeout slider so the label matches the start position; here
            // the seek bar's maximum comes from the layout, as no max is set in code.
            val updater = ValueLabelUpdater(cooldownText)
            updater.onProgressChanged(cooldownSeekBar,cooldownSeekBar.progress,false)

            cooldownSeekBar.setOnSeekBarChangeListener(updater)

            return Pair(commandRoot, SendCooldownClickListener(commandRoot,ctx))

        }  else if (type === SetConfigItemCommand::class.java) {
            // Two inputs: et_parameter holds the config parameter id and et_value holds its value.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.parameter_message_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_config_param_id
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_link_black_24dp


            // The let blocks touch a field only if it is present, but the find calls below expect
            // et_parameter and et_value to exist.
            commandRoot.findOptional<EditText>(R.id.et_message)?.let {
                // The capital-characters flag only asks the keyboard for capitals; the AllCaps
                // filters added below are what turn typed letters to upper case.
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }

            commandRoot.findOptional<EditText>(R.id.et_parameter)?.let {
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                it.maxLines = 1
            }

            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            val parameterContainer = commandRoot.find<TextInputLayout>(R.id.til_parameter_container)
            val parameterText = commandRoot.find<EditText>(R.id.et_parameter)
            // AllCaps and LengthFilter(2) are applied together, so the parameter field holds at
            // most two upper-case characters.
            parameterText.filters = parameterText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(2))
            parameterText.addTextChangedListener(HexByteWatcher(parameterText,ctx,parameterContainer))

            val valueContainer = commandRoot.find<TextInputLayout>(R.id.til_value_container)
            val valueText = commandRoot.find<EditText>(R.id.et_value)
            valueText.filters = valueText.filters + InputFilter.AllCaps()

            // The value field has no length filter, only AllCaps and HexValidationWatcher, which
            // receives both the field and its container.
            valueText.addTextChangedListener(HexValidationWatcher(valueText,valueContainer,ctx))
            return Pair(commandRoot, SendParameterClickListener(commandRoot,ctx))
        } else if (type === WriteUriCommand::class.java || type === EmulateUriCommand::class.java) {
            // Shared by WriteUriCommand and EmulateUriCommand; the layout is the same, and the
            // handler receives the type to tell the two apart.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_url
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_link_black_24dp

            // The URI variation makes the keyboard offer URL-friendly keys; nothing here checks
            // the entered text.
            commandRoot.findOptional<EditText>(R.id.et_message)?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI

            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            bindTimeoutSlider(ctx, commandRoot)

            // The chosen type is passed through so one handler class serves both URI commands.
            return Pair(commandRoot, SendUriClickListener(commandRoot, type, ctx))
        } else if (type === TextMessageCommand::class.java || type === EmulateTextCommand::class.java) {
            // Text commands use the layout's own message label, icon and input type; only the
            // title, description and timeout row are set here.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            bindTimeoutSlider(ctx, commandRoot)

            return Pair(commandRoot, SendTextClickListener(commandRoot, type, ctx))
        } else if (type === PageRangeCommand::class.java) {
            // Uses the byte-range layout with start and end page pickers as well as a timeout row.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_byte_range_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            bindTimeoutSlider(ctx, commandRoot)

            // Both pickers are looked up optionally, so either may be null and the listener calls
            // are skipped for a missing one.
            val startPicker = commandRoot.findOptional<BytePickerView>(R.id.bpv_start_page)
            val endPicker = commandRoot.findOptional<BytePickerView>(R.id.bpv_end_page)
            // Keep the start and end pages consistent with each other
            startPicker?.setOnValueChangedListener(DecrementPickerListener(endPicker))
            // Each picker's listener is handed the other picker, which may be null if the layout
            // lacks it.
            endPicker?.setOnValueChangedListener(IncrementPickerListener(startPicker))

            return Pair(commandRoot, SendPageRangeClickListener(commandRoot, ctx))
        } else if (type === TransceiveApduCommand::class.java) {
            // The message field is relabelled for an APDU with its own icon.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_apdu
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_apdu_content_black_24dp

            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            // The field is looked up as a TextView, which EditText extends, so the input type can
            // still be set through it.
            val apduText = commandRoot.findOptional<TextView>(R.id.et_message)
            apduText?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS

            val apduContainer = commandRoot.findOptional<TextInputLayout>(R.id.til_message_container)
            // The hex watcher is attached only when both the field and its container exist; it is
            // given just the container, not the field.
            if (apduText != null && apduContainer != null) {
                apduText.addTextChangedListener(HexFieldErrorWatcher(apduContainer, ctx))
            }

            // HexMessageSender gets the root and context, not the field itself.
            return Pair(commandRoot, HexMessageSender(commandRoot, ctx))
        } else if (type === LockTagCommand::class.java || type === DetectMifareClassicCommand::class.java
                || type === DetectHceTargetCommand::class.java || type === GetI2cSettingCommand::class.java
                || type === ReadCheckinCardUidCommand::class.java || type === GetWristbandStatusCommand::class.java
                || type === CloseoutWristbandCommand::class.java) {
            // These seven types take no input other than the timeout, so they share the
            // timeout-only layout.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            bindTimeoutSlider(ctx, commandRoot)

            // The type is passed to CommandTypeSender so one handler serves all seven commands.
            return Pair(commandRoot, CommandTypeSender(commandRoot, type, ctx))
        } else if (type === NtagReadNdefWithPasswordBytesCommand::class.java) {
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            // Here the slider is set up before the titles; the order among these setters does not
            // matter, as each touches different views.
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            // The message field is reused for the PWD/PACK value, with a password icon.
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_pwd_pack
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_password_black_24dp

            val passwordContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val passwordEditText = commandRoot.find<EditText>(R.id.et_message)
            // The field is kept to one line and upper-case letters before the 12-character filter
            // is added.
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            passwordEditText.maxLines = 1
            // The 12 in LengthFilter and the 12 passed to HexInputWatcher must stay equal, or the
            // watcher's length check disagrees with what can be typed.
            passwordEditText.filters = passwordEditText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(12))
            passwordEditText.addTextChangedListener(HexInputWatcher(12, passwordEditText, ctx, passwordContainer))

            // This handler gets the password field directly as well as the root.
            return Pair(commandRoot, SendPwdPackClickListener(passwordEditText, commandRoot, ctx))
        } else if (type === NtagReadNdefWithPasswordStringCommand::class.java) {
            // The string-password variant masks the entry and adds no filter or watcher, so the
            // field takes text of any length.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_password
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_password_black_24dp

            val passwordEditText = commandRoot.find<EditText>(R.id.et_message)
            // TYPE_TEXT_VARIATION_PASSWORD hides the characters as they are typed.
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            passwordEditText.maxLines = 1

            // TimeoutTextSender receives the password field and the root, so it can read the
            // timeout from the same view.
            return Pair(commandRoot, TimeoutTextSender(passwordEditText, commandRoot, ctx))
        } else if (type === NtagWriteTextWithPasswordBytesCommand::class.java) {
            // In this layout et_parameter holds the password and et_message holds the text to
            // write.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_toggle_parameter_message_command_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_pwd_pack

            val messageEditText = commandRoot.find<EditText>(R.id.et_message)
            val passwordContainer = commandRoot.find<TextInputLayout>(R.id.til_parameter_container)
            val passwordEditText = commandRoot.find<EditText>(R.id.et_parameter)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            passwordEditText.maxLines = 1
            // The 12 here matches the 12 given to HexLimitWatcher on the next line, so the
            // watcher's limit and the longest possible entry agree.
            passwordEditText.filters = passwordEditText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(12))
            passwordEditText.addTextChangedListener(HexLimitWatcher(12, passwordEditText, ctx, passwordContainer))

            // The handler gets the password field, the root and the message field, in that order.
            return Pair(commandRoot, KeyedTextSender(passwordEditText, commandRoot, messageEditText, ctx))
        } else if (type === NtagWriteTextWithPasswordStringCommand::class.java) {
            // Same layout as the byte-password text write, but the password is a masked string
            // with no filter or watcher.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_toggle_parameter_message_command_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_password

            val messageEditText = commandRoot.find<EditText>(R.id.et_message)
            val passwordEditText = commandRoot.find<EditText>(R.id.et_parameter)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            passwordEditText.maxLines = 1

            // TextPairSender takes the same arguments as KeyedTextSender in the previous branch.
            return Pair(commandRoot, TextPairSender(passwordEditText, commandRoot, messageEditText, ctx))
        } else if (type === NtagWriteUriWithPasswordBytesCommand::class.java) {
            // The message field is relabelled and iconed for a URL, and the parameter field for a
            // PWD/PACK.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_toggle_parameter_message_command_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_pwd_pack
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_url
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_link_black_24dp

            val uriEditText = commandRoot.find<EditText>(R.id.et_message)
            // Only the URL field gets the URI input type; the password field below gets capitals
            // and a 12-character limit.
            uriEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            val passwordContainer = commandRoot.find<TextInputLayout>(R.id.til_parameter_container)
            val passwordEditText = commandRoot.find<EditText>(R.id.et_parameter)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            passwordEditText.maxLines = 1
            passwordEditText.filters = passwordEditText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(12))
            // The watcher and the filter both use 12, matching the byte-password text write above.
            passwordEditText.addTextChangedListener(HexInputWatcher(12, passwordEditText, ctx, passwordContainer))

            // KeyedDataSender gets the password field, the root and the URL field.
            return Pair(commandRoot, KeyedDataSender(passwordEditText, commandRoot, uriEditText, ctx))
        } else if (type === NtagWriteUriWithPasswordStringCommand::class.java) {
            // String-password URI write: same layout as the previous branch, with the password
            // masked and unchecked.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_toggle_parameter_message_command_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_password
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_url
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_link_black_24dp

            val uriEditText = commandRoot.find<EditText>(R.id.et_message)
            uriEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
            val passwordEditText = commandRoot.find<EditText>(R.id.et_parameter)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            passwordEditText.maxLines = 1

            // TextDataSender gets the same arguments as KeyedDataSender.
            return Pair(commandRoot, TextDataSender(passwordEditText, commandRoot, uriEditText, ctx))
        } else if (type === SetBootConfigurationCommand::class.java) {
            // The message field holds the config parameter id here; HexTextWatcher checks
            // it as it changes.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.message_command_data_view)
            // The message field is relabelled for a config parameter id with its own icon.
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_config_param_id
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_config_parameter_black_24dp

            commandRoot.findOptional<EditText>(R.id.et_message)?.let {
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            }

            // If the layout has no et_parameter this block does nothing, as findOptional returns
            // null.
            commandRoot.findOptional<EditText>(R.id.et_parameter)?.let {
                it.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
                it.maxLines = 1
            }

            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            // In this branch the parameter names refer to the message container and message field.
            val parameterContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val parameterText = commandRoot.find<EditText>(R.id.et_message)
            parameterText.filters = parameterText.filters + InputFilter.AllCaps()
            parameterText.addTextChangedListener(HexTextWatcher(parameterText, ctx, parameterContainer))

            // MessageSendListener gets the root and context and no field reference.
            return Pair(commandRoot, MessageSendListener(commandRoot, ctx))
        } else if (type === AutoPollCommand::class.java) {
            // AutoPoll and AutoPollNdef use the same toggle layout and label; only the handler
            // class differs.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.toggle_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_toggle_label)?.textResource = R.string.enable_heartbeat

            return Pair(commandRoot, ToggleSendListener(commandRoot, ctx))
        } else if (type === AutoPollNdefCommand::class.java) {
            val commandRoot = ctx.wrapInflatedLayout(R.layout.toggle_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_toggle_label)?.textResource = R.string.enable_heartbeat

            // ToggleSendDefaultListener is the one difference from the AutoPoll branch above.
            return Pair(commandRoot, ToggleSendDefaultListener(commandRoot, ctx))
        } else if (type === DispatchTagsCommand::class.java) {
            // Uses the continuous layout with a timeout row, but with ProgressSendListener as the
            // handler.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_continuous_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            bindTimeoutSlider(ctx, commandRoot)

            return Pair(commandRoot, ProgressSendListener(commandRoot, ctx))
        } else if (type === ChangeReadNdefPasswordCommand::class.java || type === ChangeWriteNdefPasswordCommand::class.java) {
            // Two password fields: et_parameter holds the current password and et_value the new
            // one, both with password icons.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_parameter_message_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_current_password
            commandRoot.findOptional<TextView>(R.id.tv_value_label)?.textResource = R.string.parameter_label_new_password
            commandRoot.findOptional<ImageView>(R.id.iv_value_icon)?.imageResource = R.drawable.ic_password_black_24dp
            commandRoot.findOptional<ImageView>(R.id.iv_parameter_icon)?.imageResource = R.drawable.ic_password_black_24dp

            val currentPasswordContainer = commandRoot.find<TextInputLayout>(R.id.til_parameter_container)
            val newPasswordContainer = commandRoot.find<TextInputLayout>(R.id.til_value_container)
            val newPasswordEditText = commandRoot.find<EditText>(R.id.et_value)
            val currentPasswordEditText = commandRoot.find<EditText>(R.id.et_parameter)
            // Both fields ask the keyboard for capitals, but only the current password is kept to
            // one line.
            currentPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            newPasswordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            currentPasswordEditText.maxLines = 1
            // 32 in the filter and in HexKeyWatcher must stay equal.
            currentPasswordEditText.filters = currentPasswordEditText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(32))
            currentPasswordEditText.addTextChangedListener(HexKeyWatcher(32, currentPasswordEditText, ctx, currentPasswordContainer))
            // The new-password field gets AllCaps only; its 32 goes to NewKeyWatcher alone, with
            // no LengthFilter on this field.
            newPasswordEditText.filters = newPasswordEditText.filters + InputFilter.AllCaps()
            newPasswordEditText.addTextChangedListener(NewKeyWatcher(32, newPasswordEditText, ctx, newPasswordContainer))

            // The type is passed so one handler serves both the read and the write password
            // change.
            return Pair(commandRoot, SendKeyPairClickListener(currentPasswordEditText, newPasswordEditText, commandRoot, type, ctx))
        } else if (type === LockReadAccessCommand::class.java || type === LockWriteAccessCommand::class.java
                || type === UnlockReadAccessCommand::class.java || type === UnlockWriteAccessCommand::class.java
                || type === PermaLockNdefWriteAccessCommand::class.java || type === StMicroReadNdefWithPasswordCommand::class.java) {
            // These six types share one password field plus a timeout row; only the field label
            // differs.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            // LockReadAccess, UnlockReadAccess and StMicroReadNdefWithPassword get the
            // read-password label, and the other three get the write-password label. For example,
            // LockWriteAccessCommand is not among the three and shows the write-password label.
            if (type !== LockReadAccessCommand::class.java && type !== UnlockReadAccessCommand::class.java
                    && type !== StMicroReadNdefWithPasswordCommand::class.java) {
                commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_write_password
            } else {
                commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_read_password
            }
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_password_black_24dp

            val passwordContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val passwordEditText = commandRoot.find<EditText>(R.id.et_message)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            passwordEditText.maxLines = 1
            // At most 32 upper-case characters, matching the 32 given to PasswordKeyWatcher.
            passwordEditText.filters = passwordEditText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(32))
            passwordEditText.addTextChangedListener(PasswordKeyWatcher(32, passwordEditText, ctx, passwordContainer))

            // The type is passed so SendKeyClickListener can serve all six commands.
            return Pair(commandRoot, SendKeyClickListener(passwordEditText, commandRoot, type, ctx))
        } else if (type === StMicroWriteNdefWithPasswordCommand::class.java) {
            // Two fields: et_parameter holds the write password and et_value holds the NDEF
            // message.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_parameter_message_data_view)
            bindTimeoutSlider(ctx, commandRoot)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_write_password
            commandRoot.findOptional<TextView>(R.id.tv_value_label)?.textResource = R.string.parameter_label_ndef_message
            commandRoot.findOptional<ImageView>(R.id.iv_parameter_icon)?.imageResource = R.drawable.ic_password_black_24dp

            val passwordContainer = commandRoot.find<TextInputLayout>(R.id.til_parameter_container)
            val messageContainer = commandRoot.find<TextInputLayout>(R.id.til_value_container)
            val messageEditText = commandRoot.find<EditText>(R.id.et_value)
            val passwordEditText = commandRoot.find<EditText>(R.id.et_parameter)
            passwordEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            // Both fields ask for capitals; only the password is kept to one line.
            messageEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            passwordEditText.maxLines = 1
            // The password is limited to 32 characters; the NDEF message has no length filter,
            // only uppercase and HexFieldFilterWatcher.
            passwordEditText.filters = passwordEditText.filters + arrayOf(InputFilter.AllCaps(), InputFilter.LengthFilter(32))
            passwordEditText.addTextChangedListener(NdefWriteKeyWatcher(32, passwordEditText, ctx, passwordContainer))
            messageEditText.filters = messageEditText.filters + InputFilter.AllCaps()
            messageEditText.addTextChangedListener(HexFieldFilterWatcher(messageEditText, messageContainer, ctx))

            // The handler gets the password field, the message field and the root.
            return Pair(commandRoot, SendKeyOptionalClickListener(passwordEditText, messageEditText, commandRoot, ctx))
        } else if (type === GetCheckinsCommand::class.java) {
            // Two numeric fields, first and second check-in, in the parameter layout without a
            // timeout row.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.parameter_message_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_first_checkin
            commandRoot.findOptional<TextView>(R.id.tv_value_label)?.textResource = R.string.parameter_label_second_checkin
            commandRoot.findOptional<ImageView>(R.id.iv_parameter_icon)?.imageResource = R.drawable.ic_config_item_value_black_24dp

            val firstCheckinContainer = commandRoot.find<TextInputLayout>(R.id.til_parameter_container)
            val secondCheckinContainer = commandRoot.find<TextInputLayout>(R.id.til_value_container)
            val firstCheckinEditText = commandRoot.find<EditText>(R.id.et_parameter)
            val secondCheckinEditText = commandRoot.find<EditText>(R.id.et_value)
            // Both fields take digits only; only the first is kept to one line.
            firstCheckinEditText.inputType = InputType.TYPE_CLASS_NUMBER
            secondCheckinEditText.inputType = InputType.TYPE_CLASS_NUMBER
            firstCheckinEditText.maxLines = 1
            // Each field is capped at five characters, so typing 123456 leaves 12345; the watchers
            // are given the same 5.
            firstCheckinEditText.filters = firstCheckinEditText.filters + InputFilter.LengthFilter(5)
            secondCheckinEditText.filters = secondCheckinEditText.filters + InputFilter.LengthFilter(5)
            firstCheckinEditText.addTextChangedListener(FirstCheckinWatcher(5, firstCheckinEditText, ctx, firstCheckinContainer))
            secondCheckinEditText.addTextChangedListener(SecondCheckinWatcher(5, secondCheckinEditText, ctx, secondCheckinContainer))

            // This handler gets the two fields and the context, not the root.
            return Pair(commandRoot, SendCheckinRangeClickListener(firstCheckinEditText, secondCheckinEditText, ctx))
        } else if (type === SetStationIdCommand::class.java) {
            // The station id is typed into the message field; the parameter label and icon are
            // also set if present in the layout.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_parameter_label)?.textResource = R.string.parameter_label_station_id
            commandRoot.findOptional<ImageView>(R.id.iv_parameter_icon)?.imageResource = R.drawable.ic_config_item_value_black_24dp
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_station_id

            val stationIdContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val stationIdEditText = commandRoot.find<EditText>(R.id.et_message)
            // A digit keyboard, one line and at most five characters, with 5 also given to
            // StationIdWatcher.
            stationIdEditText.inputType = InputType.TYPE_CLASS_NUMBER
            stationIdEditText.maxLines = 1
            stationIdEditText.filters = stationIdEditText.filters + InputFilter.LengthFilter(5)
            stationIdEditText.addTextChangedListener(StationIdWatcher(5, stationIdEditText, ctx, stationIdContainer))

            // SendStationIdClickListener gets the field itself rather than the root.
            return Pair(commandRoot, SendStationIdClickListener(stationIdEditText, ctx))
        } else if (type === SetStationNameCommand::class.java) {
            // A free-text name field with a capital-letter keyboard hint but no AllCaps filter.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_station_name

            val stationNameContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val stationNameEditText = commandRoot.find<EditText>(R.id.et_message)
            stationNameEditText.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
            // The limit 16 is passed to the filter, to MaxLengthWatcher and to the handler;
            // keeping all three equal keeps them in agreement.
            stationNameEditText.filters = stationNameEditText.filters + InputFilter.LengthFilter(16)
            stationNameEditText.addTextChangedListener(MaxLengthWatcher(16, stationNameContainer, ctx))

            return Pair(commandRoot, SendStationNameClickListener(commandRoot, 16, ctx))
        } else if (type === SetDateTimeCommand::class.java) {
            // A date picker plus three number pickers for hours, minutes and seconds.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.set_time_and_date_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            val datePicker = commandRoot.find<DatePicker>(R.id.date_picker)
            val hoursPicker = commandRoot.find<NumberPicker>(R.id.numpicker_hours)
            val minutesPicker = commandRoot.find<NumberPicker>(R.id.numpicker_minutes)
            val secondsPicker = commandRoot.find<NumberPicker>(R.id.numpicker_seconds)
            // The hours range is 0..23, 24 values, so it needs 24 labels.
            hoursPicker.maxValue = 23
            // Minutes and seconds run 0 to 59, with NumberPicker's default minValue of 0.
            minutesPicker.maxValue = 59
            secondsPicker.maxValue = 59

            // Two-digit labels for the pickers
            var twoDigitValues = arrayOf<String>()
            // Builds 61 labels, 0 through 60, padded to two digits: 7 becomes "07" and 42 stays
            // "42".
            for (i in 0..60) {
                if (i < 10) {
                    twoDigitValues += "0$i"
                } else {
                    twoDigitValues += i.toString()
                }
            }
            // `sliceArray(0..23)` is inclusive: 24 labels, "00" to "23", one for each hour value.
            // displayedValues must cover every index from minValue to maxValue.
            hoursPicker.displayedValues = twoDigitValues.sliceArray(0..23)
            // The picker shows displayedValues from index 0 up for minValue 0, so values 0 to 59
            // show "00" to "59"; NumberPicker needs at least as many labels as values, and 61
            // covers 60.
            minutesPicker.displayedValues = twoDigitValues
            secondsPicker.displayedValues = twoDigitValues

            // The handler reads all four pickers and gets them directly.
            return Pair(commandRoot, SetDateTimeClickListener(datePicker, hoursPicker, minutesPicker, secondsPicker, ctx))
        } else if (type === TopupWristbandShortCommand::class.java || type === DebitWristbandShortCommand::class.java
                || type === TopupWristbandFullCommand::class.java || type === DebitWristbandFullCommand::class.java) {
            // The four wristband top-up and debit commands share one dollar-amount field plus a
            // timeout row.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_attach_money_black_24dp
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_dollar

            val amountContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val amountEditText = commandRoot.find<EditText>(R.id.et_message)
            // Digits with a decimal point; DecimalInputWatcher acts on the field's own text.
            amountEditText.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // DecimalInputWatcher is given only the field, not its container.
            amountEditText.addTextChangedListener(DecimalInputWatcher(amountEditText))

            bindTimeoutSlider(ctx, commandRoot)

            // The type is passed so SendAmountClickListener can serve all four commands.
            return Pair(commandRoot, SendAmountClickListener(commandRoot, type, ctx))
        } else if (type === EventIdPacket::class.java) {
            // The message field is relabelled for an event id with a config-parameter icon.
            val commandRoot = ctx.wrapInflatedLayout(R.layout.message_command_data_view)
            commandRoot.findOptional<TextView>(R.id.tv_message_label)?.textResource = R.string.parameter_label_eventID
            commandRoot.findOptional<ImageView>(R.id.iv_message_icon)?.imageResource = R.drawable.ic_config_parameter_black_24dp

            // Only a capital-letter keyboard hint is set here; there is no AllCaps filter on this
            // field.
            commandRoot.findOptional<EditText>(R.id.et_message)?.inputType =
                    InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS

            commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
            commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

            val eventIdContainer = commandRoot.find<TextInputLayout>(R.id.til_message_container)
            val eventIdEditText = commandRoot.find<EditText>(R.id.et_message)
            // HexLengthWatcher is given 32, but no LengthFilter is set, so longer text can still be
            // typed.
            eventIdEditText.addTextChangedListener(HexLengthWatcher(32, eventIdEditText, ctx, eventIdContainer))

            // SendEventClickListener gets the event id field and the context.
            return Pair(commandRoot, SendEventClickListener(eventIdEditText, ctx))
        }

        // Anything else takes no arguments
        val commandRoot = ctx.wrapInflatedLayout(R.layout.noargs_command_data_view)
        // Reached by any chosen type not matched above, including the first entry of an
        // unrecognised multi-type list; the title and description are the only things set.
        commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
        commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

        // CreateCommandClickListener receives the class, as no input fields exist to read.
        return Pair(commandRoot, CreateCommandClickListener(type, ctx))
    }

    /**
     * Serves the ScanNdefCommand and ContinuousModeCommand pair as one view with a timeout row.
     */
    private fun buildContinuousCommandView(ctx: Context, option: CommandOption): Pair<View, ClickHandler> {
        val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_continuous_command_data_view)
        commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
        commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

        bindTimeoutSlider(ctx, commandRoot)

        // ContinuousToggleSender gets the root and context; which of the pair to send is left to
        // it.
        return Pair(commandRoot, ContinuousToggleSender(commandRoot, ctx))
    }

    /**
     * Used for the two-type tag scan pair. The layout matches the continuous view;
     * TimeoutCommandListener sets the behaviour.
     */
    private fun buildContinuousTimeoutView(ctx: Context, option: CommandOption): Pair<View, ClickHandler> {
        val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_continuous_command_data_view)
        commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
        commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

        bindTimeoutSlider(ctx, commandRoot)

        // Only the handler differs from buildContinuousCommandView.
        return Pair(commandRoot, TimeoutCommandListener(commandRoot, ctx))
    }

    /**
     * Used for the three-type pair set. The modulation switch drives the AFI icon, label and
     * container through VisibilityToggleListener.
     */
    private fun buildModulationAfiView(ctx: Context, option: CommandOption): Pair<View, ClickHandler> {
        // Serves the three Type 4 detect commands as one view with a timeout row, a modulation
        // switch and an AFI field.
        val commandRoot = ctx.wrapInflatedLayout(R.layout.timeout_modulation_afi_command_data_view)
        commandRoot.findOptional<TextView>(R.id.tv_command_title)?.textResource = option.titleResId
        commandRoot.findOptional<TextView>(R.id.tv_command_description)?.textResource = option.descriptionResId

        bindTimeoutSlider(ctx, commandRoot)

        // Every view here is looked up optionally, so a layout without the AFI row or switch still
        // builds.
        val afiIcon = commandRoot.findOptional<ImageView>(R.id.iv_afi_icon)
        val afiLabel = commandRoot.findOptional<TextView>(R.id.tv_afi_label)
        val afiContainer = commandRoot.findOptional<TextInputLayout>(R.id.til_afi_container)
        val afiText = commandRoot.findOptional<EditText>(R.id.et_afi)
        val modulationSwitch = commandRoot.findOptional<SwitchCompat>(R.id.swc_modulation)

        // If the switch is missing no listener is set, and any of the three views passed in may be
        // null.
        modulationSwitch?.setOnCheckedChangeListener(VisibilityToggleListener(afiIcon, afiLabel, afiContainer))
        // The AFI hex watcher is attached only when both the field and its container exist, and it
        // gets just the container.
        if (afiText != null && afiContainer != null) {
            afiText.addTextChangedListener(HexFieldWatcher(afiContainer, ctx))
        }

        // AfiSendListener gets the root, so it can reach the switch, the AFI field and the timeout
        // row.
        return Pair(commandRoot, AfiSendListener(commandRoot, ctx))
    }

    // Inflates the layout into a padded, full-width container
    private fun Context.wrapInflatedLayout(layoutId: Int): View {
        // The root RelativeLayout fills the width and wraps its height.
        val root = RelativeLayout(this)
        root.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
        // dip converts 16 dp to pixels for the screen's density, e.g. 32 px at a density of 2.0,
        // and the same value is used on all four sides.
        val padding = dip(16)
        root.setPadding(padding, padding, padding, padding)

        // The inner ConstraintLayout is the parent the layout is inflated into.
        val container: ViewGroup = ConstraintLayout(this)
        container.layoutParams = RelativeLayout.LayoutParams(matchParent, wrapContent)
        // Inflating with a non-null parent and no attachToRoot argument attaches the layout to the
        // container, so no separate addView is needed for it.
        LayoutInflater.from(this).inflate(layoutId, container)
        root.addView(container)
        // The outer root is returned, so the callers' find and findOptional search the whole
        // inflated tree.
        return root
    }

    /**
     * Returns null only when buildCommandView does, i.e. when the option lists no command types.
     */
    fun buildCommandDialog(act: Activity, option: CommandOption): Dialog? {
        // The builder carries the dialog theme, and its context is used below so the inflated
        // views are styled with that theme.
        val builder = AlertDialog.Builder(act, R.style.AppTheme_Dialog)
        // Building the view before the dialog means a null result ends the call without creating a
        // dialog.
        val pair = buildCommandView(builder.context, option) ?: return null

        // Cancel uses DismissClickListener; the OK button is created with no listener, and the
        // view and handler pair is handed on when the dialog is shown.
        val dialog = builder.setCancelable(true)
                .setView(pair.first)
                .setNegativeButton(act.getString(android.R.string.cancel), DismissClickListener)
                .setPositiveButton(act.getString(android.R.string.ok), null)
                .create()
        // An AlertDialog's buttons can be fetched only after it is shown, and DialogShowListener
        // receives both the dialog and the view and handler pair at that point.
        dialog.setOnShowListener(DialogShowListener(dialog, pair))
        return dialog
    }

}
