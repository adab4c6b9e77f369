/*
 * Robolectric tests that drive page 1 as a user would. The @Before step binds the service, starts
 * MainActivity, connects a reader through the binder and moves the pager to page 1. Each test
 * opens a command dialog through open(), which goes through CommandSelectorView and finds the
 * dialog by its fragment tag. It then fills the fields and uses sends or refuses to press Send,
 * comparing the reader's recorded frames with the frame built from an expected command object.
 * Every UI step is followed by idle() so that posted work runs before the assertions.
 */
package app.actions

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.command.AutoPollCommand
import app.command.TappyTagHandshakeCommand
import app.command.ContinuousModeCommand
import app.command.DispatchTagsResponse
import app.command.LockTagCommand
import app.command.EmulateTextCommand
import app.command.WriteUriCommand
import app.command.PageRangeCommand
import app.command.ScanTagCommand
import app.commands.CommandCatalog
import app.commands.CommandOption
import app.ntag.NtagWriteUriWithPasswordBytesCommand
import app.ntag.NtagReadNdefWithPasswordBytesCommand
import app.ntag.NtagWriteTextWithPasswordStringCommand
import app.packet.prefixed.EventIdPacket
import app.packet.prefixed.TopupWristbandShortCommand
import app.payload.ChangeReadNdefPasswordCommand
import app.payload.StMicroWriteNdefWithPasswordCommand
import app.payload.UnlockReadAccessCommand
import app.standalone.GetCheckinsCommand
import app.standalone.SetStationNameCommand
import app.standalone.SetStationIdCommand
import app.standalone.SetDateTimeCommand
import app.system.SetConfigItemCommand
import app.system.ConfigureScanCooldownCommand
import app.system.PingCommand
import app.system.SetBootConfigurationCommand
import app.tappy.DeviceTappy
import app.tappy.Tappy
import ble.payload.TransceiveApduCommand
import ble.payload.DetectType4Command
import ble.payload.DetectType4ModulatedWithAfiCommand
import com.calremex.bletappyexample.R
import com.calremex.tools.AppHost
import com.calremex.experiments.rancheria.ui.activities.MainActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import protocol.CommandMessage
import java.time.Duration
import java.util.UUID

/** Page 1 of the started app, with one ready stand-in reader: families, commands and every kind of command dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp")
class SendPageTest {
    /**
     * The application context, used only for string and colour lookups.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var reader: Tappy
    private val catalog by lazy { CommandCatalog(controller.get()) }

    @Before
    fun startWithAReadyReader() {
        // The binder is needed to connect the reader, so the service is bound first. The activity
        // starts before the reader connects.
        val binder = AppHost.bindTappyService()
        controller = AppHost.startMainActivity()
        reader = AppHost.connectReadyReader(binder)
        // Page 1 is shown only after the reader is ready, and idle() lets the pager create its
        // fragment before any test looks up views.
        controller.get().findViewById<ViewPager>(R.id.vp_main_pager).currentItem = 1
        idle()
    }

    /**
     * Runs main-looper work that falls due within the next 50 ms, including short delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /**
     * Builds the expected wire frame: family bytes, then the code byte, then the payload. For
     * example, family {0x00, 0x01}, code 0x02 and payload {0x0A} give 00 01 02 0A. A null payload
     * adds nothing.
     */
    private fun frame(cmd: CommandMessage) = cmd.commandFamily + cmd.commandCode + (cmd.payload ?: ByteArray(0))

    /**
     * The cast assumes connectReadyReader returned a DeviceTappy; its sentFrames list is what
     * every send check counts and compares.
     */
    private fun sent(): List<ByteArray> = (reader as DeviceTappy).sentFrames

    /**
     * Collects, depth first, the text of every shown TextView, EditText included. Views whose
     * isShown is false add nothing, so a hidden title never satisfies a contains check.
     */
    private fun texts(v: View): List<String> =
            if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else listOfNotNull((v as? TextView)?.takeIf { it.isShown }?.text?.toString())

    /**
     * Reaches the selector as the grandparent of its command list, so this relies on that list
     * sitting exactly two levels inside CommandSelectorView.
     */
    private fun selector(): CommandSelectorView =
            controller.get().findViewById<View>(R.id.rv_command_selector).parent.parent as CommandSelectorView

    /**
     * Every command dialog is shown under this tag, so the lookup returns whichever dialog is open
     * now.
     */
    private fun dialogFragment() =
            controller.get().supportFragmentManager.findFragmentByTag("configure_tcmp") as DialogFragment

    /** Taps the option as the command list does and returns the dialog it opens. */
    private fun open(id: Int): AlertDialog {
        // The !! fails the test at once for an id the catalog lacks.
        selector().onCommandSelected(catalog.getCommandById(id)!!)
        idle()
        val dialog = dialogFragment().dialog as AlertDialog
        // Finding the option's title shows the dialog belongs to this option and not to an earlier
        // one.
        assertTrue(texts(dialog.window!!.decorView).contains(app.getString(catalog.getCommandById(id)!!.titleRes)))
        return dialog
    }

    private fun AlertDialog.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)
    private fun AlertDialog.error(id: Int) = findViewById<TextInputLayout>(id)!!.error?.toString()
    /**
     * Only ever switches on; no test here turns a switch off.
     */
    private fun AlertDialog.check(id: Int) { findViewById<SwitchCompat>(id)!!.isChecked = true }

    /** Presses Send; true when the dialog stays open. */
    private fun AlertDialog.send(): Boolean {
        // The dialog validates on the positive click and stays showing when it refuses the input,
        // which is what the return value reports.
        getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        return isShowing
    }

    /** Presses Send on good input: the dialog closes and the reader got exactly [expected]. */
    private fun AlertDialog.sends(expected: CommandMessage) {
        // Exactly one new frame must appear, and the last frame must equal the expected command's
        // frame byte for byte.
        val before = sent().size
        assertFalse(send())
        assertEquals(before + 1, sent().size)
        assertArrayEquals(frame(expected), sent().last())
    }

    /** Presses Send on a mistake: the dialog stays open and nothing reaches the reader. */
    private fun AlertDialog.refuses() {
        // A refusal means the dialog is still showing and the frame count hasn't moved.
        val before = sent().size
        assertTrue(send())
        assertEquals(before, sent().size)
    }

    @Test
    fun familiesSelectAndListTheirCommandsAndATapOpensTheDialog() {
        val families = selector().findViewById<RecyclerView>(R.id.rv_command_family_selector)
        val commands = selector().findViewById<RecyclerView>(R.id.rv_command_selector)
        fun title(holder: RecyclerView.ViewHolder?, id: Int) = holder!!.itemView.findViewById<TextView>(id)
        // Nine families, whose titles must appear in catalog order.
        assertEquals(9, families.adapter!!.itemCount)
        assertEquals(catalog.getCommandFamilies().map { app.getString(it.titleRes) },
                (0 until 9).map { title(families.findViewHolderForAdapterPosition(it), R.id.tv_title).text.toString() })
        // Before any tap, the command list holds family 0's options.
        assertEquals(catalog.getCommandsForFamily(0).size, commands.adapter!!.itemCount)

        // Tapping family 5 colours its title with the accent colour and family 0's with the
        // unselected colour.
        families.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        idle()
        val accent = ContextCompat.getColor(app, R.color.colorAccent)
        assertEquals(accent, title(families.findViewHolderForAdapterPosition(5), R.id.tv_title).currentTextColor)
        assertEquals(ContextCompat.getColor(app, R.color.colorUnselected),
                title(families.findViewHolderForAdapterPosition(0), R.id.tv_title).currentTextColor)
        // Option ids in the order family 5's list must show them, which is not ascending.
        val ntag = listOf(31, 33, 35, 30, 32, 34).map { app.getString(catalog.getCommandById(it)!!.titleRes) }
        assertEquals(6, commands.adapter!!.itemCount)
        assertEquals(ntag, (0 until 6).map { title(commands.findViewHolderForAdapterPosition(it), R.id.iv_title).text.toString() })

        // The loop ends with family 8 selected, so position 0 below is family 8's first command.
        for (family in 1..8) {
            families.findViewHolderForAdapterPosition(family)!!.itemView.performClick()
            idle()
            assertEquals(catalog.getCommandsForFamily(family).size, commands.adapter!!.itemCount)
        }
        commands.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        val first = catalog.getCommandsForFamily(8)[0]
        assertTrue(texts(dialogFragment().dialog!!.window!!.decorView).contains(app.getString(first.titleRes)))
    }

    @Test
    fun everyCatalogueOptionOpensItsDialog() {
        // Each of family 0's options is opened and dismissed before the next, so only one dialog
        // holds the tag at a time.
        for (option in catalog.getCommandsForFamily(0)) {
            open(option.id).dismiss()
            idle()
        }
    }

    @Test
    fun theDialogFragmentRebuildsFromTheIdAfterRecreationAndAnUnknownIdGivesTheErrorDialog() {
        // Recreating the activity with input typed checks that the fragment rebuilds the same
        // option's dialog; the typed text itself is not checked.
        open(27).type(R.id.et_message, "12345")
        controller.recreate()
        idle()
        val rebuilt = dialogFragment().dialog as AlertDialog
        assertTrue(texts(rebuilt.window!!.decorView).contains(app.getString(catalog.getCommandById(27)!!.titleRes)))
        rebuilt.dismiss()

        // Id 999 is not in the catalog, and the error fragment must show the error string.
        CommandErrorDialogFragment.newInstance(CommandOption(999, 1, 0, 0, 0, PingCommand::class.java))
                .show(controller.get().supportFragmentManager, "unknown")
        idle()
        val error = (controller.get().supportFragmentManager.findFragmentByTag("unknown") as DialogFragment).dialog!!
        assertTrue(texts(error.window!!.decorView).contains(app.getString(R.string.error)))
    }

    @Test
    fun noArgumentAndTimeoutDialogsSendTheirCommandWithTheSlidersTimeout() {
        // Option 2 takes no input and sends a ping straight away.
        open(2).sends(PingCommand())
        // Slider progress 3 must come out as a timeout of 8 in the command.
        open(10).apply { findViewById<SeekBar>(R.id.sb_timeout_selection)!!.progress = 3 }
                .sends(LockTagCommand(8, ByteArray(0)))
        // At its starting position the slider reads as infinite, and the command carries 0.
        open(42).apply {
            assertTrue(texts(window!!.decorView).contains(app.getString(R.string.parameter_value_infinite)))
            sends(DispatchTagsResponse(0))
        }
    }

    @Test
    fun systemDialogsCheckPinAndParameterAndSendCooldownAndConfigItem() {
        // A five-digit PIN shows the error while typing, before Send is pressed; six digits clear
        // it.
        open(27).apply {
            type(R.id.et_message, "12345")
            assertEquals(app.getString(R.string.error_pin_must_be_six_numeric), error(R.id.til_message_container))
            refuses()
            type(R.id.et_message, "123456")
            assertNull(error(R.id.til_message_container))
            sends(EnableBluetoothPinCommand("123456"))
        }
        // The value label is progress plus one, so progress 4 shows 5 and the command carries 5.
        // It also carries 1 for the switched-on cooldown.
        open(26).apply {
            check(R.id.swc_enablecooldown)
            findViewById<SeekBar>(R.id.sb_cardcache_selection)!!.progress = 4
            assertEquals("5", findViewById<TextView>(R.id.tv_cardcache_value)!!.text.toString())
            sends(ConfigureScanCooldownCommand(1, 5))
        }
        // One hex digit isn't a byte. Lower-case "0a" is accepted as 0x0A, and the value field
        // takes "0102" as two bytes.
        open(17).apply {
            type(R.id.et_parameter, "a")
            assertEquals(app.getString(R.string.error_must_be_hex_byte), error(R.id.til_parameter_container))
            refuses()
            type(R.id.et_parameter, "0a")
            type(R.id.et_value, "0102")
            sends(SetConfigItemCommand(0x0A, byteArrayOf(1, 2)))
        }
        // An odd digit count is refused, while an even run such as "0c01" is sent as several
        // bytes.
        open(37).apply {
            type(R.id.et_message, "ABC")
            assertEquals(app.getString(R.string.error_must_be_hex_byte), error(R.id.til_message_container))
            refuses()
            type(R.id.et_message, "0c01")
            sends(SetBootConfigurationCommand(byteArrayOf(0x0C, 1)))
        }
    }

    @Test
    fun hexAndUriAndTextDialogsRefuseBadInputAndSendTheirBytes() {
        // Odd-length hex is refused; "00A4" becomes the two-byte APDU {0x00, 0xA4}.
        open(16).apply {
            type(R.id.et_message, "ABC")
            assertEquals(app.getString(R.string.error_must_be_hex), error(R.id.til_message_container))
            refuses()
            type(R.id.et_message, "00A4")
            sends(TransceiveApduCommand(byteArrayOf(0, 0xA4.toByte())))
        }
        open(36).apply {
            type(R.id.et_message, "ABC")
            refuses()
            type(R.id.et_message, "0102")
            sends(TappyTagHandshakeCommand(byteArrayOf(1, 2), 0))
        }
        open(9).apply {
            refuses()
            type(R.id.et_message, "https://www.example.com")
            sends(WriteUriCommand(0, 2, "example.com".toByteArray()))
        }
        // Empty text is refused; the text is sent as a string, not read as hex.
        open(64).apply {
            refuses()
            type(R.id.et_message, "hello")
            sends(EmulateTextCommand(0, "hello"))
        }
    }

    @Test
    fun ntagPasswordDialogsNeedTwelveHexDigitsOrAPasswordAndSplitPwdAndPack() {
        // Ten hex digits are refused. Twelve are split into four password bytes 0A0B0C0D and two
        // pack bytes 1122.
        open(30).apply {
            type(R.id.et_message, "0A0B0C0D11")
            refuses()
            type(R.id.et_message, "0a0b0c0d1122")
            sends(NtagReadNdefWithPasswordBytesCommand(0, byteArrayOf(10, 11, 12, 13), byteArrayOf(0x11, 0x22)))
        }
        // Here "tel:" is expected to become code 5 with "123" left over, and the switch sets the
        // true flag.
        open(34).apply {
            type(R.id.et_parameter, "0A0B0C0D1122")
            type(R.id.et_message, "tel:123")
            check(R.id.swc_toggle)
            sends(NtagWriteUriWithPasswordBytesCommand(0, true, byteArrayOf(10, 11, 12, 13), byteArrayOf(0x11, 0x22), 5, "123".toByteArray()))
        }
        // With no password the dialog refuses; a text password such as "secret" is then accepted.
        open(33).apply {
            type(R.id.et_message, "hello")
            refuses()
            type(R.id.et_parameter, "secret")
            sends(NtagWriteTextWithPasswordStringCommand(0, false, "secret", "hello"))
        }
    }

    @Test
    fun stMicroPasswordDialogsNeedThirtyTwoHexDigits() {
        // Each key is 32 hex digits, which is 16 bytes.
        val current = "00112233445566778899AABBCCDDEEFF"
        val new = "FFEEDDCCBBAA99887766554433221100"
        open(43).apply {
            type(R.id.et_parameter, current)
            // A 33rd digit is cut off by the field, so only 32 digits remain.
            type(R.id.et_value, new + "1")
            assertEquals(new, findViewById<EditText>(R.id.et_value)!!.text.toString())
            // Four digits fall short and show the 32-digit error.
            type(R.id.et_value, "FFEE")
            assertEquals(app.getString(R.string.error_password_must_be_32), error(R.id.til_value_container))
            refuses()
            type(R.id.et_value, new)
            sends(ChangeReadNdefPasswordCommand(0, current.hex(), new.hex()))
        }
        open(52).apply {
            type(R.id.et_message, current)
            sends(UnlockReadAccessCommand(0, current.hex()))
        }
        // The data field takes even-length hex, here the single byte 0xD1.
        open(51).apply {
            type(R.id.et_parameter, current)
            type(R.id.et_value, "D1")
            sends(StMicroWriteNdefWithPasswordCommand(0, current.hex(), byteArrayOf(0xD1.toByte())))
        }
    }

    @Test
    fun scanDialogsFollowTheirSwitches() {
        // With the continuous switch on, option 5 sends ContinuousModeCommand. Option 6 sends
        // ScanTagCommand with the same arguments and no switch.
        open(5).apply { check(R.id.swc_continuous); sends(ContinuousModeCommand(0, 2)) }
        open(6).sends(ScanTagCommand(0, 2))
        open(40).apply { check(R.id.swc_toggle); sends(AutoPollCommand(0, 5, false)) }
        // The AFI field appears only with modulation on, and then the dialog sends the AFI
        // variant. Reopened without the switch, option 14 sends the plain command.
        open(14).apply {
            assertFalse(findViewById<View>(R.id.til_afi_container)!!.isShown)
            check(R.id.swc_modulation)
            assertTrue(findViewById<View>(R.id.til_afi_container)!!.isShown)
            type(R.id.et_afi, "ABC")
            assertEquals(app.getString(R.string.error_must_be_hex_byte), error(R.id.til_afi_container))
            refuses()
            type(R.id.et_afi, "AB")
            sends(DetectType4ModulatedWithAfiCommand(0, 0xAB.toByte()))
        }
        open(14).sends(DetectType4Command(0))
    }

    @Test
    fun classicAndStandaloneDialogsSendPagesIdsNamesAndTheDateWithItsWeekday() {
        // Stepping start from 9 to 10 pulls end up to 10, so end never lies below start; one step
        // on end then gives 11.
        open(13).apply {
            val start = findViewById<BytePickerView>(R.id.bpv_start_page)!!
            val end = findViewById<BytePickerView>(R.id.bpv_end_page)!!
            start.value = 9
            start.step(true)
            assertEquals(10, end.value)
            end.step(true)
            sends(PageRangeCommand(0, 10, 11))
        }
        // Filling only the first field is refused; 65535 is accepted in the value field.
        open(55).apply {
            type(R.id.et_parameter, "7")
            refuses()
            type(R.id.et_value, "65535")
            sends(GetCheckinsCommand(7, 65535))
        }
        // 70000 is refused with the integer error, while 300 is sent.
        open(61).apply {
            type(R.id.et_message, "70000")
            assertEquals(app.getString(R.string.error_must_be_integer), error(R.id.til_message_container))
            refuses()
            type(R.id.et_message, "300")
            sends(SetStationIdCommand(300))
        }
        open(62).apply {
            refuses()
            type(R.id.et_message, "GATE 1")
            sends(SetStationNameCommand("GATE 1"))
        }
        // DatePicker months start at 0, so month 2 is March. The expected bytes hold the year as
        // 24 and the month as 3, then day, hour, minute, second and weekday.
        open(63).apply {
            val hours = findViewById<NumberPicker>(R.id.numpicker_hours)!!
            assertEquals(23, hours.maxValue)
            findViewById<DatePicker>(R.id.date_picker)!!.updateDate(2024, 2, 15)
            hours.value = 13
            findViewById<NumberPicker>(R.id.numpicker_minutes)!!.value = 45
            findViewById<NumberPicker>(R.id.numpicker_seconds)!!.value = 30
            // 15 March 2024 is a Friday: day 6 counting Sunday as 1
            sends(SetDateTimeCommand(byteArrayOf(24, 3, 15, 13, 45, 30, 6)))
        }
    }

    @Test
    fun wristcoinDialogsRoundAmountsToCentsAndTakeAnEventUuid() {
        // An empty amount is refused; 1.15 is sent as 115.
        open(72).apply {
            refuses()
            type(R.id.et_message, "1.15")
            sends(TopupWristbandShortCommand(115, 0))
        }
        // Four hex digits are only two bytes and get the 16-byte error. A UUID in dashed form is
        // then accepted as the event id.
        open(70).apply {
            type(R.id.et_message, "0011")
            assertEquals(app.getString(R.string.error_must_be_16_bytes), error(R.id.til_message_container))
            refuses()
            val uuid = "123e4567-e89b-12d3-a456-426614174000"
            type(R.id.et_message, uuid)
            assertNull(error(R.id.til_message_container))
            sends(EventIdPacket(UUID.fromString(uuid)))
        }
    }

    /**
     * Turns pairs of hex digits into bytes; for example, "FF" gives 255, stored as -1.
     */
    private fun String.hex() = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
