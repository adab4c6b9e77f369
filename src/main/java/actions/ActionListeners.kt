/*
 * Connects Android input views to device commands. Text watchers clean up what is typed into text
 * fields and set or clear an error on the matching TextInputLayout. They rewrite the field through
 * setText, which fires the same watcher again, so truncation, filtering and validation each run on
 * a separate pass. Click handlers read and validate values from views they were built with, build
 * a command packet and pass it with the Context to the shared service's send method. Two
 * value-change listeners move a CounterPicker when a NumberPicker changes.
 */
package actions

import android.content.Context
import app.actions.EnableBluetoothPinCommand
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import app.actions.ClickHandler
import com.google.android.material.textfield.TextInputLayout
import com.calremex.bletappyexample.R
import com.calremex.experiments.rancheria.business.TappyService
import app.packet.prefixed.EventIdPacket
import app.packet.prefixed.TopupWristbandShortCommand
import app.packet.prefixed.TopupWristbandFullCommand
import app.packet.prefixed.DebitWristbandShortCommand
import app.packet.prefixed.DebitWristbandFullCommand
import hex.asHexToByteArray
import hex.isHex
import app.standalone.SetDateTimeCommand
import java.util.Calendar
import java.util.Locale
import java.util.UUID
import kotlin.reflect.full.createInstance
import app.system.SetConfigItemCommand
import app.system.ConfigureScanCooldownCommand
import messaging.CommandMessage

/**
 * Holds no state of its own and only groups the nested listeners, each of which is built with the
 * views and Context it reads.
 */
class ActionListeners {
    /**
     * This class listens for a click on the button to set the date and time.
     * Once clicked, it reads the date and time from the pickers and
     * sends a [SetDateTimeCommand].
     */
    class SetDateTimeClickListener(
            private val datePicker: DatePicker,
            private val hourPicker: NumberPicker,
            private val minutePicker: NumberPicker,
            private val secondPicker: NumberPicker,
            private val context: Context) : ClickHandler {
        /**
         * The body is seven bytes in order: years since 2000, month, day, hour, minute, second and
         * weekday. Each toByte keeps only the low eight bits, so a year before 2000 becomes a
         * negative byte rather than failing. The weekday comes from a Calendar set to the picked
         * date, not to today's date.
         */
        override fun handleClick(v: View): Boolean {
            val body = byteArrayOf(
                    // the picker gives a full four-digit year, but only the
                    // years since 2000 are sent, so subtract accordingly
                    (datePicker.year - 2000).toByte(),
                    // the picker uses zero-indexed months, but the command
                    // uses one-indexed months, so add one
                    (datePicker.month + 1).toByte(),
                    datePicker.dayOfMonth.toByte(),
                    hourPicker.value.toByte(),
                    minutePicker.value.toByte(),

                    secondPicker.value.toByte(),
                    // Calendar numbers the days from Sunday as 1 through Saturday as 7
                    Calendar.getInstance().apply { set(datePicker.year, datePicker.month, datePicker.dayOfMonth) }
                            .get(Calendar.DAY_OF_WEEK).toByte()
            )

            // Any failure while building or sending is printed, and the click still reports true.
            try {
                val command = SetDateTimeCommand(body)
                TappyService.send(command,context)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return true
        }
    }

    /**
     * Sets an error on the layout whenever the trimmed text is not hex, and never edits the text
     * itself.
     */
    class HexFieldErrorWatcher(private val layout: TextInputLayout,
                               private val context: Context): TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null Editable makes the chain yield null, which is not false, so the error is
            // cleared.
            if (s?.trim()?.toString()?.isHex() == false) {
                layout.error = context.getString(R.string.error_must_be_hex)
            } else {
                layout.error = null
            }
        }

        /**
         * Only afterTextChanged does any work here; the other two callbacks are required by
         * TextWatcher and left empty.
         */
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

    }

    /**
     * Reads an event id from the field and sends it, returning false without sending when the text
     * fits neither accepted form.
     */
    class SendEventClickListener(private val editText: EditText,
                                 private val context: Context): ClickHandler {
        override fun handleClick(v: View): Boolean {
            val hex = editText.text.toString().trim()
            // Only one of these two values is used: the dash test below picks which one reaches
            // the packet, and that branch assigns it first.
            var uuid = UUID.randomUUID()
            var uuidBytes = ByteArray(16)

            // accepts either 32 hex digits or a dashed UUID
            if (!(hex.isHex() && hex.length == 32 || hex.contains('-'))) {
                return false
            }

            if (hex.contains('-')) {
                // Any text with a dash passes the first check, so the 36-character 8-4-4-4-12
                // length is enforced here and UUID.fromString checks the rest.
                if (hex.length != 36) {
                    return false
                }

                uuid = try {
                    UUID.fromString(hex)
                } catch (ex: IllegalArgumentException) {
                    return false
                }
            } else {
                // This path is reached only after the first check confirmed 32 hex digits.
                uuidBytes = hex.asHexToByteArray()
            }

            try {
                val command =
                    if (hex.contains('-')) EventIdPacket(uuid) else EventIdPacket(uuidBytes)
                TappyService.send(command, context)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }


            return true
        }
    }


    /**
     * Removes every non-digit, then reports whether the field holds either nothing or exactly six
     * digits.
     */
    class PinDigitsWatcher(val editText: EditText,
                           private val layout: TextInputLayout,
                           private val context: Context): TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val sequence = s?.toString()
            if (sequence != null) {
                val filteredSequence = sequence.replace("[^0-9]".toRegex(), "")
                if (sequence != filteredSequence) {
                    // setText fires this watcher again, so the length check runs on the second
                    // pass with the filtered text. For example, 12a4 becomes 124, and that second
                    // pass sets the six-digit error.
                    editText.setText(filteredSequence)
                } else {
                    // An empty field counts as valid, so no error shows before anything is typed.
                    if (sequence.isEmpty() || sequence.length == 6) {
                        layout.error = null
                    } else {
                        layout.error = context.getString(R.string.error_pin_must_be_six_numeric)
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Keeps the field to a single uppercase hex byte. Truncation, filtering and validation each
     * happen on a separate pass.
     */
    class HexByteWatcher(val editText: EditText,
                         private val context: Context,
                         private val layout: TextInputLayout): TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val sequence = s?.toString()
            if (sequence != null) {
                // For example, pasting abc is cut to ab, the next pass uppercases it to AB, and
                // the third pass finds nothing to change and clears the error.
                if (sequence.length > 2) {
                    editText.setText(sequence.substring(0,2))
                } else {
                    val filteredSequence = sequence.uppercase(Locale.ROOT).replace("[^A-F0-9]".toRegex(), "")
                    if (sequence != filteredSequence) {
                        editText.setText(filteredSequence)
                    } else {
                        if (sequence.trim().isHex()) {
                            layout.error = null
                        } else {
                            layout.error = context.getString(R.string.error_must_be_hex_byte)
                        }
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Works like the byte watcher but has no length cap, so it only normalizes the text to
     * uppercase hex digits.
     */
    class HexValidationWatcher(val editText: EditText,
                               private val layout: TextInputLayout,
                               private val context: Context): TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val sequence = s?.toString()
            if (sequence != null) {
                // Lowercase hex letters are uppercased before the filter, not removed.
                val filteredSequence = sequence.uppercase(Locale.ROOT).replace("[^A-F0-9]".toRegex(), "")
                if (sequence != filteredSequence) {
                    // For example, typing 1g2 is rewritten to 12, and the pass that follows
                    // validates it.
                    editText.setText(filteredSequence)
                } else {
                    if (sequence.isEmpty() || sequence.isHex()) {
                        layout.error = null
                    } else {
                        layout.error = context.getString(R.string.error_must_be_hex)
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Sends the six-digit PIN from the et_message field found under the view given at
     * construction, not under the clicked view.
     */
    class SendPinClickListener(private val view: View,
                               private val context: Context): ClickHandler {
        override fun handleClick(v: View): Boolean {
            try {
                val pinEditText = view.findViewById<EditText>(R.id.et_message)
                val pinText = pinEditText.text.toString()
                val pin = pinText.replace("[^0-9]".toRegex(), "")
                // Any non-digit makes the filtered text differ, so the click is rejected instead
                // of the input being quietly cleaned.
                if (pin != pinText) {
                    return false
                }
                if (pin.length != 6) {
                    return false
                }

                val command = EnableBluetoothPinCommand(pin)
                TappyService.send(command, context)
            } catch (ex: Exception) {

            }

            // Only the two checks above return false. An exception from the lookup or the send is
            // swallowed, and the method still returns true.
            return true
        }
    }

    /**
     * Runs the same passes as the byte watcher, with the cap set by maxLength, and it reuses the
     * byte error message.
     */
    class HexLimitWatcher(private val maxLength: Int,
                          val editText: EditText,
                          private val context: Context,
                          private val layout: TextInputLayout) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val sequence = s?.toString()
            if (sequence != null) {
                // A caller passing 8 keeps at most eight characters, and the cut text is then
                // filtered on the next pass.
                if (sequence.length > maxLength) {
                    editText.setText(sequence.substring(0,maxLength))
                } else {
                    val filteredSequence = sequence.uppercase(Locale.ROOT).replace("[^A-F0-9]".toRegex(), "")
                    if (sequence != filteredSequence) {
                        editText.setText(filteredSequence)
                    } else {
                        if (sequence.trim().isHex()) {
                            layout.error = null
                        } else {
                            layout.error = context.getString(R.string.error_must_be_hex_byte)
                        }
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Checks a 16-byte id typed either as plain hex of maxLength digits or as a dashed UUID.
     */
    class HexLengthWatcher(private val maxLength: Int,
                           val editText: EditText,
                           private val context: Context,
                           private val layout: TextInputLayout) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            val sequence = s?.toString()
            if (sequence != null) {
                // Without a dash, anything over maxLength is cut to maxLength characters. Dashed
                // text over 36 characters is cut to 36.
                if (sequence.length > maxLength && !sequence.contains('-')) {
                    editText.setText(sequence.substring(0, maxLength))
                } else if (sequence.length > 36 && sequence.contains('-')) {
                    editText.setText(sequence.substring(0, 36))
                } else {
                    // The filter keeps the dash so that dashed input survives normalization.
                    val filteredSequence = sequence.uppercase(Locale.ROOT).replace("[^A-F0-9-]".toRegex(), "")
                    if (sequence != filteredSequence) {
                        editText.setText(filteredSequence)
                    } else {
                        // Dashed text is checked here only for length, not for where the dashes
                        // sit. With maxLength 32, AB gives the 16-byte error, a 20-character
                        // dashed string gives the UUID error, and 36 dashed characters clear the
                        // error.
                        if (sequence.trim().isHex() || sequence.contains('-')) {
                            if (sequence.contains('-') && sequence.length < 36) {
                                layout.error = context.getString(R.string.error_must_be_valid_uuid)
                            } else if (sequence.length < maxLength) {
                                layout.error = context.getString(R.string.error_must_be_16_bytes)
                            } else {
                                layout.error = null
                            }
                        } else {
                            layout.error = context.getString(R.string.error_must_be_hex_byte)
                        }
                    }
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }

    }

    /**
     * Sends a debit or top-up command with the amount in cents and a timeout byte, and packetClass
     * chooses which of the four command types to build.
     */
    class SendAmountClickListener(private val view: View,
                                    private val packetClass: Class<*>,
                                    private val context: Context): ClickHandler {
        override fun handleClick(v: View): Boolean {
            var amount : Double
            var timeout: Int
            try {
                // The safe casts turn a missing or differently typed view into null, and a missing
                // message field then makes the empty check return false.
                val messageView = view.findViewById<View>(R.id.et_message) as? EditText
                val messageContent = messageView?.text?.toString()
                val timeoutField = view.findViewById<View>(R.id.sb_timeout_selection) as? AppCompatSeekBar
                // The timeout is kept within 0..15. Seek bar progress 0 to 10 gives 5 to 15, while
                // higher progress or a missing seek bar (5 + 11 = 16) sends 0.
                timeout = 5 + (timeoutField?.progress ?: 11)
                if (timeout !in 0..15) {
                    timeout = 0
                }
                if (messageContent.isNullOrEmpty()){
                    return false
                }
                try {
                    amount = messageContent.toDouble()
                } catch (ex: NumberFormatException) {
                    return false
                }
                // the amount is sent in cents, rounded: 1.15 * 100 is 114.99999999999999
                val cents = Math.round(amount * 100).toInt()

                // Any class other than the first three builds a TopupWristbandFullCommand.
                val command = when (packetClass) {
                    DebitWristbandShortCommand::class.java -> DebitWristbandShortCommand(cents, timeout.toByte())
                    DebitWristbandFullCommand::class.java -> DebitWristbandFullCommand(cents, timeout.toByte())
                    TopupWristbandShortCommand::class.java -> TopupWristbandShortCommand(cents, timeout.toByte())
                    else -> TopupWristbandFullCommand(cents, timeout.toByte())
                }

                // Only empty or unparseable text returns false; failures while sending are
                // swallowed, and the method returns true.
                TappyService.send(command,context)

            } catch (ex: Exception) {

            }

            return true
        }
    }

    /**
     * Sends the scan cooldown setting taken from a seek bar and a switch on the given view.
     */
    class SendCooldownClickListener(private val view: View,
                                    private val context: Context): ClickHandler {
        override fun handleClick(v: View): Boolean {
            try {

                val cacheCooldownField = view.findViewById<View>(R.id.sb_cardcache_selection) as? SeekBar
                // Progress is offset by one, so the lowest value sent is 1, and a missing seek bar
                // also gives 1.
                val cardCacheVal = 1 + (cacheCooldownField?.progress ?: 0)

                val enableCheckbox = view.findViewById<View>(R.id.swc_enablecooldown) as? SwitchCompat
                // A checked switch sends 1, while an unchecked or missing switch sends 2.
                val enableFlag = if(enableCheckbox?.isChecked == true) 1 else 2

                val command = ConfigureScanCooldownCommand(enableFlag.toByte(), cardCacheVal)
                TappyService.send(command, context)
            } catch (ex: Exception) {

            }

            return true
        }
    }

    /**
     * Sends one config item made of a single parameter byte from et_parameter and an optional hex
     * value from et_value.
     */
    class SendParameterClickListener(private val view: View,
                                     private val context: Context): ClickHandler {
        override fun handleClick(v: View): Boolean {
            try {
                val parameterView = view.findViewById<View>(R.id.et_parameter) as? EditText
                val parameterText = parameterView?.text?.toString()
                if (parameterText.isNullOrEmpty()) {
                    return false
                }
                if (!parameterText.isHex()) {
                    return false
                }
                val parameterBytes = parameterText.asHexToByteArray()
                // The parameter must convert to exactly one byte: 0A passes, but 0A0B is rejected.
                if (parameterBytes.size != 1) {
                    return false
                }

                val valueView = view.findViewById<View>(R.id.et_value) as? EditText
                // A missing value field is treated like an empty one, which sends an empty byte
                // array.
                val valueText = valueView?.text?.toString() ?: ""
                if (valueText.isNotEmpty() && !valueText.isHex()) {
                    return false
                }
                val valueBytes = when {
                    valueText.isEmpty() -> byteArrayOf()
                    else -> valueText.asHexToByteArray()
                }

                // Only index 0 is read, and the size check above guarantees that it exists.
                val command = SetConfigItemCommand(parameterBytes[0], valueBytes)
                TappyService.send(command, context)
            } catch (ex: Exception) {

            }

            return true
        }
    }

    /**
     * Acts only when the picker's new value is above the counter's value, and does nothing when
     * the counter is null.
     */
    class DecrementPickerListener(private val counter: CounterPicker?) : NumberPicker.OnValueChangeListener{
        override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
            if (counter != null) {
                // For example, a counter at 3 and a new value of 6 give a diff of 3, so the
                // counter is set to 5 and then stepped with true. A diff of 1 only steps, and a
                // zero or negative diff does nothing.
                val diff = newVal - counter.value
                if (diff > 1) {
                    counter.setValue(newVal-1)
                    counter.step(true)
                } else if (diff > 0) {
                    counter.step(true)
                }
            }
        }

    }

    /**
     * Mirrors the listener above, but acts only when the new value is below the counter's value,
     * and it steps with false.
     */
    class IncrementPickerListener(private val counter: CounterPicker?): NumberPicker.OnValueChangeListener{

        override fun onValueChange(picker: NumberPicker, oldVal: Int, newVal: Int) {
            if (counter != null) {
                // For example, a counter at 7 and a new value of 4 give a diff of 3, so the
                // counter is set to 5 and then stepped. A diff of 1 only steps.
                val diff = counter.value - newVal
                if (diff > 1) {
                    counter.setValue(newVal+1)
                    counter.step(false)
                } else if (diff > 0) {
                    counter.step(false)
                }
            }
        }

    }

    /**
     * Builds a command from packetClass by reflection, with no arguments, and sends it.
     */
    class CreateCommandClickListener(private val packetClass : Class<*>,
                                     private val context : Context) : ClickHandler {
        override fun handleClick(v: View): Boolean {
            try{
                // createInstance throws unless the class has a constructor whose parameters are
                // all optional, and a class that is not a CommandMessage fails the cast. Both
                // errors are caught below, and the click still returns true.
                val command = packetClass.kotlin.createInstance() as CommandMessage
                TappyService.send(command,context)
            }catch(ex: Exception){

            }
            return true
        }
    }
}
