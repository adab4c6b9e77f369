/*
 * Holds a fixed catalog of the commands the app can offer. Each entry is a CommandOption that ties
 * an integer id and a family number to an icon, a title and description resource, and one or more
 * command classes, alongside the nine CommandFamily entries. The table and its per-family filtered
 * lists live in the companion object, so they are built once and shared by every CommandCatalog.
 * The title-sorted views are lazy per instance, because sorting needs this instance's Context to
 * resolve title strings. Callers browse with getCommandFamilies and getCommandsForFamily, fetch
 * one option with getCommandById, or map an incoming CommandMessage back to its option with
 * findCommand, which narrows by family marker and then matches by instantiating candidate classes.
 */
package app.commands

import android.content.Context
import app.actions.ClearBondingCacheCommand
import app.actions.DisableBluetoothPinCommand
import app.actions.EnableBluetoothPinCommand
import app.command.AutoPollCommand
import app.command.AutoPollNdefCommand
import app.command.TappyTagHandshakeCommand
import app.command.ContinuousCommand
import app.command.ContinuousModeCommand
import app.command.DispatchTagsCommand
import app.command.DispatchTagsResponse
import app.command.LockTagCommand
import app.command.EmulateTextCommand
import app.command.EmulateUriCommand
import app.command.GetNfcLibraryVersionCommand
import app.command.WriteUriCommand
import app.command.ScanNdefCommand
import app.command.ScanTagCommand
import app.command.StopNfcCommand
import app.command.TextMessageCommand
import app.base.CommandMessage
import app.family.ClassicFamilyMarker
import app.family.NfcFamilyMarker
import app.family.StMicroFamilyMarker
import app.family.StandaloneFamilyMarker
import app.family.SystemFamilyMarker
import app.family.Type4FamilyMarker
import app.ntag.NtagReadNdefWithPasswordBytesCommand
import app.ntag.NtagReadNdefWithPasswordStringCommand
import app.ntag.NtagWriteTextWithPasswordBytesCommand
import app.ntag.NtagWriteTextWithPasswordStringCommand
import app.ntag.NtagWriteUriWithPasswordBytesCommand
import app.ntag.NtagWriteUriWithPasswordStringCommand
import app.payload.ChangeReadNdefPasswordCommand
import app.payload.ChangeWriteNdefPasswordCommand
import app.payload.GetStMicroLibraryVersionCommand
import app.payload.GetI2cSettingCommand
import app.payload.LockReadAccessCommand
import app.payload.LockWriteAccessCommand
import app.payload.PermaLockNdefWriteAccessCommand
import app.payload.StMicroReadNdefWithPasswordCommand
import app.payload.UnlockReadAccessCommand
import app.payload.UnlockWriteAccessCommand
import app.payload.StMicroWriteNdefWithPasswordCommand
import app.packet.prefixed.DebitWristbandFullCommand
import app.packet.prefixed.DebitWristbandShortCommand
import app.packet.prefixed.GetWristcoinLibraryVersionCommand
import app.packet.prefixed.GetWristbandStatusCommand
import app.packet.prefixed.EventIdPacket
import app.packet.prefixed.TopupWristbandFullCommand
import app.packet.prefixed.TopupWristbandShortCommand
import app.packet.prefixed.CloseoutWristbandCommand
import app.standalone.GetCheckinCountCommand
import app.standalone.GetCheckinsCommand
import app.standalone.GetStandaloneFamilyVersionCommand
import app.standalone.GetStationInfoCommand
import app.standalone.GetStandaloneTimeAndDateCommand
import app.standalone.ReadCheckinCardUidCommand
import app.standalone.ResetCheckinsCommand
import app.standalone.SetStationIdCommand
import app.standalone.SetStationNameCommand
import app.standalone.SetDateTimeCommand
import app.system.ActivateBlueLedCommand
import app.system.ActivateBuzzerCommand
import app.system.ActivateGreenLedCommand
import app.system.ActivateRedLedCommand
import app.system.ConfigureScanCooldownCommand
import app.system.DeactivateBlueLedCommand
import app.system.DeactivateBuzzerCommand
import app.system.DeactivateGreenLedCommand
import app.system.DeactivateRedLedCommand
import app.system.GetBatteryCommand
import app.system.GetBootConfigurationCommand
import app.system.GetLibraryVersionCommand
import app.system.GetHardwareVersionCommand
import app.system.PingCommand
import app.system.SetConfigItemCommand
import app.system.SetBootConfigurationCommand
import wristband.ExtendedCommandRouter
import app.command.DetectMifareClassicCommand
import app.command.GetClassicVersionCommand
import app.command.PageRangeCommand
import ble.payload.DetectType4Command
import ble.payload.DetectType4ModulatedCommand
import ble.payload.DetectType4ModulatedWithAfiCommand
import ble.payload.GetType4LibraryVersionCommand
import ble.payload.TransceiveApduCommand
import ble.payload.DetectHceTargetCommand
import com.calremex.bletappyexample.R
import kotlin.reflect.full.createInstance

/**
 * The Context is used only to resolve title string resources for sorting. The first read of each
 * sorted list fixes its order for the life of this instance, so a later locale change does not
 * reorder lists already built here; a new CommandCatalog would be needed for that.
 */
class CommandCatalog(val context: Context) {
    /**
     * sortedBy compares the resolved titles with String's natural order, which goes by character
     * code rather than locale collation. It is therefore case-sensitive: a title starting with "Z"
     * sorts before one starting with "a". The sort is stable, so equal titles keep their relative
     * order from commandsById.
     */
    private val sortedAllCommands by lazy { allCommands.sortedBy { context.getString(it.titleRes) } }
    /**
     * Resolves each of the 19 system options' titles once, on first read, then reuses the sorted
     * result.
     */
    private val sortedSystemCommands by lazy { systemCommands.sortedBy { context.getString(it.titleRes) } }
    /**
     * Used both for family 2 in getCommandsForFamily and for messages carrying the NFC family
     * marker in findCommand, so its order also decides which option wins if two NFC options match
     * the same message.
     */
    private val sortedNfcCommands by lazy { nfcCommands.sortedBy { context.getString(it.titleRes) } }
    private val sortedClassicCommands by lazy { classicCommands.sortedBy { context.getString(it.titleRes) } }
    private val sortedType4Commands by lazy { type4Commands.sortedBy { context.getString(it.titleRes) } }
    /**
     * Unlike its neighbours, this list is not sorted: it hands out the NTAG family in table
     * insertion order, which is 31, 33, 35, then 30, 32, 34. That places the string-password
     * variants ahead of the bytes variants, independent of the device language.
     */
    private val rawNtagCommands by lazy { ntagCommands }
    private val sortedStMicroCommands by lazy { stMicroCommands.sortedBy { context.getString(it.titleRes) } }
    private val sortedStandaloneCommands by lazy { standaloneCommands.sortedBy { context.getString(it.titleRes) } }
    /**
     * Serves both family id 8 and messages whose family marker equals the one exposed by
     * ExtendedCommandRouter.
     */
    private val sortedWristcoinCommands by lazy { wristcoinCommands.sortedBy { context.getString(it.titleRes) } }

    /**
     * Everything here is shared by all CommandCatalog instances. The default lazy mode
     * synchronizes initialization, so concurrent first reads compute each filtered list once. Each
     * filtered list is derived from allCommands, so the first read of any of them also builds
     * allCommands.
     */
    companion object {
        /**
         * Nine families with ids 0 through 8, kept in this order for the caller. These ids must
         * match the branches of getCommandsForFamily and the family number given to each
         * CommandOption. Id 0 is never an option's family; it stands for the whole catalog.
         */
        private val families = listOf(
            CommandFamily(
                0,
                R.drawable.ic_all_inclusive_black_48dp,
                R.string.desc_all_families
            ),
            CommandFamily(
                1,
                R.drawable.ic_settings_black_48dp,
                R.string.desc_system_family
            ),
            CommandFamily(
                2,
                R.drawable.ic_nfc_black_48dp,
                R.string.desc_basic_nfc_family
            ),
            CommandFamily(
                3,
                R.drawable.ic_classic_black_48dp,
                R.string.desc_classic_family
            ),
            CommandFamily(
                4,
                R.drawable.ic_type4_black_48dp,
                R.string.desc_type_4_family
            ),
            CommandFamily(
                5,
                R.drawable.ic_lock_black_48dp,
                R.string.desc_ntag_21x_family
            ),
            CommandFamily(
                6,
                R.drawable.ic_developer_board_black_24dp,
                R.string.desc_st_micro_family
            ),
            CommandFamily(
                7,
                R.drawable.ic_how_to_vote_black_24dp,
                R.string.desc_standalone_family
            ),
            CommandFamily(
                8,
                R.drawable.ic_wclogo_appicon,
                R.string.desc_wristcoinpos_family
            )
        )

        /**
         * Each key repeats the option's first constructor argument, and the second argument is its
         * family number. mapOf keeps insertion order, so allCommands and the NTAG list follow
         * source order rather than key order, for example 0, 1, 3, 2, 17. A repeated key would
         * silently keep only the last pair. There are currently 74 entries, with keys 0 through 73
         * and no gaps. Some entries pass a list of classes; findCommand tries each class, so a
         * message matching any of them resolves to that one option.
         */
        private val commandsById: Map<Int, CommandOption> = mapOf(
            0 to CommandOption(
                0,
                1,
                R.drawable.ic_get_battery_48dp,
                R.string.syscommand_get_battery_title,
                R.string.syscommand_get_battery_description,
                GetBatteryCommand::class.java
            ),

            1 to CommandOption(
                1,
                1,
                R.drawable.ic_hardware_version_48dp,
                R.string.syscommand_get_hardware_title,
                R.string.syscommand_get_hardware_description,
                GetHardwareVersionCommand::class.java
            ),

            3 to CommandOption(
                3,
                1,
                R.drawable.ic_library_version_48dp,
                R.string.syscommand_get_libraryv_title,
                R.string.syscommand_get_libraryv_description,
                GetLibraryVersionCommand::class.java
            ),
            2 to CommandOption(
                2,
                1,
                R.drawable.ic_ping_black_48dp,
                R.string.syscommand_ping_title,
                R.string.syscommand_ping_description,
                PingCommand::class.java
            ),

            17 to CommandOption(
                17,
                1,
                R.drawable.ic_set_config_item_48dp,
                R.string.syscommand_set_configuration_item_title,
                R.string.syscommand_set_configuration_item_description,
                SetConfigItemCommand::class.java
            ),

            22 to CommandOption(
                22,
                1,
                R.drawable.ic_led_on_48dp,
                R.string.syscommand_activate_blue_led_title,
                R.string.syscommand_activate_blue_led_description,
                ActivateBlueLedCommand::class.java
            ),
            18 to CommandOption(
                18,
                1,
                R.drawable.ic_led_on_48dp,
                R.string.syscommand_activate_red_led_title,
                R.string.syscommand_activate_red_led_description,
                ActivateRedLedCommand::class.java
            ),
            20 to CommandOption(
                20,
                1,
                R.drawable.ic_led_on_48dp,
                R.string.syscommand_activate_green_led_title,
                R.string.syscommand_activate_green_led_description,
                ActivateGreenLedCommand::class.java
            ),
            24 to CommandOption(
                24,
                1,
                R.drawable.ic_buzzer_on_48dp,
                R.string.syscommand_activate_buzzer_title,
                R.string.syscommand_activate_buzzer_description,
                ActivateBuzzerCommand::class.java
            ),

            25 to CommandOption(
                25,
                1,
                R.drawable.ic_buzzer_off_48dp,
                R.string.syscommand_deactivate_buzzer_title,
                R.string.syscommand_deactivate_buzzer_description,
                DeactivateBuzzerCommand::class.java
            ),
            23 to CommandOption(
                23,
                1,
                R.drawable.ic_led_off_48dp,
                R.string.syscommand_deactivate_blue_led_title,
                R.string.syscommand_deactivate_blue_led_description,
                DeactivateBlueLedCommand::class.java
            ),
            19 to CommandOption(
                19,
                1,
                R.drawable.ic_led_off_48dp,
                R.string.syscommand_deactivate_red_led_title,
                R.string.syscommand_deactivate_red_led_description,
                DeactivateRedLedCommand::class.java
            ),
            21 to CommandOption(
                21,
                1,
                R.drawable.ic_led_off_48dp,
                R.string.syscommand_deactivate_green_led_title,
                R.string.syscommand_deactivate_green_led_description,
                DeactivateGreenLedCommand::class.java
            ),

            26 to CommandOption(
                26,
                1,
                R.drawable.ic_enable_cooldown_black_48dp,
                R.string.syscommand_configure_scan_cooldown_title,
                R.string.syscommand_configure_scan_cooldown_description,
                ConfigureScanCooldownCommand::class.java
            ),

            27 to CommandOption(
                27,
                1,
                R.drawable.ic_enable_ble_pin_pairing_black_48dp,
                R.string.syscommand_enable_ble_pin_title,
                R.string.syscommand_enable_ble_pin_description,
                EnableBluetoothPinCommand::class.java
            ),

            28 to CommandOption(
                28,
                1,
                R.drawable.ic_disable_ble_pin_pairing_black_24dp,
                R.string.syscommand_disable_ble_pin_title,
                R.string.syscommand_disable_ble_pin_description,
                DisableBluetoothPinCommand::class.java
            ),


            4 to CommandOption(
                4,
                2,
                R.drawable.ic_library_version_48dp,
                R.string.nfccommand_get_libraryv_title,
                R.string.nfccommand_get_libraryv_description,
                GetNfcLibraryVersionCommand::class.java
            ),
            //scan message
            5 to CommandOption(
                5,
                2,
                R.drawable.ic_n_mark_solid_black,
                R.string.nfccommand_scan_ndef_title,
                R.string.nfccommand_scan_ndef_description,
                listOf(
                    ScanNdefCommand::class.java,
                    ContinuousModeCommand::class.java
                )
            ),

            //scan tag uid
            6 to CommandOption(
                6,
                2,
                R.drawable.ic_nfc_black_48dp,
                R.string.nfccommand_scan_tag_title,
                R.string.nfccommand_scan_tag_description,
                listOf(ScanTagCommand::class.java, ContinuousCommand::class.java)
            ),

            //stop scan
            7 to CommandOption(
                7,
                2,
                R.drawable.ic_stop_black_48dp,
                R.string.nfccommand_stop_title,
                R.string.nfccommand_stop_description,
                StopNfcCommand::class.java
            ),
            8 to CommandOption(
                8,
                2,
                R.drawable.ic_description_black_48dp,
                R.string.nfccommand_write_text_title,
                R.string.nfccommand_write_text_description,
                TextMessageCommand::class.java
            ),
            9 to CommandOption(
                9,
                2,
                R.drawable.ic_link_black_48dp,
                R.string.nfccommand_write_uri_title,
                R.string.nfccommand_write_uri_description,
                listOf(
                    WriteUriCommand::class.java
                )
            ),
            10 to CommandOption(
                10,
                2,
                R.drawable.ic_lock_black_48dp,
                R.string.nfccommand_lock_tag_title,
                R.string.nfccommand_lock_tag_description,
                LockTagCommand::class.java
            ),
            11 to CommandOption(
                11,
                3,
                R.drawable.ic_nfc_black_48dp,
                R.string.classiccommand_detect_title,
                R.string.classiccommand_detect_description,
                DetectMifareClassicCommand::class.java
            ),
            12 to CommandOption(
                12,
                3,
                R.drawable.ic_library_version_48dp,
                R.string.classiccommand_get_version_title,
                R.string.classiccommand_get_version_description,
                GetClassicVersionCommand::class.java
            ),

            13 to CommandOption(
                13,
                3,
                R.drawable.ic_read_classic_48dp,
                R.string.classiccommand_read_classic_title,
                R.string.classiccommand_read_classic_description,
                PageRangeCommand::class.java
            ),
            14 to CommandOption(
                14,
                4,
                R.drawable.ic_nfc_black_48dp,
                R.string.type4command_detect_title,
                R.string.type4command_detect_description,
                listOf(
                    DetectType4Command::class.java,
                    DetectType4ModulatedCommand::class.java,
                    DetectType4ModulatedWithAfiCommand::class.java
                )
            ),

            15 to CommandOption(
                15,
                4,
                R.drawable.ic_library_version_48dp,
                R.string.type4command_get_version_title,
                R.string.type4command_get_version_description,
                GetType4LibraryVersionCommand::class.java
            ),

            16 to CommandOption(
                16,
                4,
                R.drawable.ic_transceive_48dp,
                R.string.type4command_transceive_apdu_title,
                R.string.type4command_transceive_apdu_description,
                TransceiveApduCommand::class.java
            ),
            29 to CommandOption(
                29,
                4,
                R.drawable.ic_nfc_black_48dp,
                R.string.type4command_detect_hce_target_title,
                R.string.type4command_detect_hce_target_description,
                DetectHceTargetCommand::class.java
            ),
            31 to CommandOption(
                31,
                5,
                R.drawable.ic_nfc_unlocked,
                R.string.ntag21xcommand_read_ndef_with_password_string_title,
                R.string.ntag21xcommand_read_ndef_with_password_string_description,
                NtagReadNdefWithPasswordStringCommand::class.java
            ),
            33 to CommandOption(
                33,
                5,
                R.drawable.ic_description_locked,
                R.string.ntag21xcommand_write_text_with_password_string_title,
                R.string.ntag21xcommand_write_text_with_password_string_description,
                NtagWriteTextWithPasswordStringCommand::class.java
            ),
            35 to CommandOption(
                35,
                5,
                R.drawable.ic_link_locked,
                R.string.ntag21xcommand_write_uri_with_password_string_title,
                R.string.ntag21xcommand_write_uri_with_password_string_description,
                NtagWriteUriWithPasswordStringCommand::class.java
            ),
            30 to CommandOption(
                30,
                5,
                R.drawable.ic_nfc_unlocked,
                R.string.ntag21xcommand_read_ndef_with_password_bytes_title,
                R.string.ntag21xcommand_read_ndef_with_password_bytes_description,
                NtagReadNdefWithPasswordBytesCommand::class.java
            ),
            32 to CommandOption(
                32,
                5,
                R.drawable.ic_description_locked,
                R.string.ntag21xcommand_write_text_with_password_bytes_title,
                R.string.ntag21xcommand_write_text_with_password_bytes_description,
                NtagWriteTextWithPasswordBytesCommand::class.java
            ),
            34 to CommandOption(
                34,
                5,
                R.drawable.ic_link_locked,
                R.string.ntag21xcommand_write_uri_with_password_bytes_title,
                R.string.ntag21xcommand_write_uri_with_password_bytes_description,
                NtagWriteUriWithPasswordBytesCommand::class.java
            ),
            36 to CommandOption(
                36,
                2,
                R.drawable.ic_tappytag_black_48dp,
                R.string.nfccommand_tappytag_handshake_title,
                R.string.nfccommand_tappytag_handshake_description,
                TappyTagHandshakeCommand::class.java
            ),

            37 to CommandOption(
                37,
                1,
                R.drawable.ic_settings_suggest_24dp,
                R.string.syscommand_set_boot_configuration_title,
                R.string.syscommand_set_boot_configuration_description,
                SetBootConfigurationCommand::class.java
            ),
            38 to CommandOption(
                38,
                1,
                R.drawable.ic_settings_black_48dp,
                R.string.syscommand_get_boot_configuration_title,
                R.string.syscommand_get_boot_configuration_description,
                GetBootConfigurationCommand::class.java
            ),
            39 to CommandOption(
                39,
                1,
                R.drawable.ic_settings_bluetooth,
                R.string.syscommand_clear_bonding_cache_title,
                R.string.syscommand_clear_bonding_cache_description,
                ClearBondingCacheCommand::class.java
            ),
            40 to CommandOption(
                40,
                2,
                R.drawable.ic_contactless_24dp,
                R.string.nfccommand_auto_poll_title,
                R.string.nfccommand_auto_poll_description,
                AutoPollCommand::class.java
            ),
            41 to CommandOption(
                41,
                2,
                R.drawable.ic_auto_poll_ndef_icon,
                R.string.nfccommand_auto_poll_ndef_title,
                R.string.nfccommand_auto_poll_ndef_description,
                AutoPollNdefCommand::class.java
            ),

            42 to CommandOption(
                42,
                2,
                R.drawable.ic_scan_nfc,
                R.string.nfccommand_dispatch_tags_title,
                R.string.nfccommand_dispatch_tags_description,
                listOf(
                    DispatchTagsCommand::class.java,
                    DispatchTagsResponse::class.java,
                )
            ),

            43 to CommandOption(
                43,
                6,
                R.drawable.ic_password_visible,
                R.string.STMicroM24SR02_change_read_ndef_password_title,
                R.string.STMicroM24SR02_change_read_ndef_password_description,
                ChangeReadNdefPasswordCommand::class.java
            ),

            44 to CommandOption(
                44,
                6,
                R.drawable.ic_password_edit,
                R.string.STMicroM24SR02_change_write_ndef_password_title,
                R.string.STMicroM24SR02_change_write_ndef_password_description,
                ChangeWriteNdefPasswordCommand::class.java
            ),

            45 to CommandOption(
                45,
                6,
                R.drawable.ic_library_version_48dp,
                R.string.STMicroM24SR02_get_command_family_title,
                R.string.STMicroM24SR02_get_command_family_description,
                GetStMicroLibraryVersionCommand::class.java
            ),

            46 to CommandOption(
                46,
                6,
                R.drawable.ic_memory_vpn_key,
                R.string.STMicroM24SR02_get_I2C_setting_title,
                R.string.STMicroM24SR02_get_I2C_setting_description,
                GetI2cSettingCommand::class.java
            ),

            47 to CommandOption(
                47,
                6,
                R.drawable.ic_lock_visible,
                R.string.STMicroM24SR02_password_lock_read_access_title,
                R.string.STMicroM24SR02_password_lock_read_access_description,
                LockReadAccessCommand::class.java
            ),

            48 to CommandOption(
                48,
                6,
                R.drawable.ic_lock_edit,
                R.string.STMicroM24SR02_password_lock_write_access_title,
                R.string.STMicroM24SR02_password_lock_write_access_description,
                LockWriteAccessCommand::class.java
            ),

            49 to CommandOption(
                49,
                6,
                R.drawable.ic_enhanced_encryption_edit,
                R.string.STMicroM24SR02_perma_lock_ndef_write_access_title,
                R.string.STMicroM24SR02_perma_lock_ndef_write_access_description,
                PermaLockNdefWriteAccessCommand::class.java
            ),

            50 to CommandOption(
                50,
                6,
                R.drawable.ic_lock_open_visible,
                R.string.STMicroM24SR02_read_ndef_with_password_title,
                R.string.STMicroM24SR02_read_ndef_with_password_description,
                StMicroReadNdefWithPasswordCommand::class.java
            ),

            51 to CommandOption(
                51,
                6,
                R.drawable.ic_lock_open_edit,
                R.string.STMicroM24SR02_write_ndef_with_password_title,
                R.string.STMicroM24SR02_write_ndef_with_password_description,
                StMicroWriteNdefWithPasswordCommand::class.java
            ),

            52 to CommandOption(
                52,
                6,
                R.drawable.ic_no_encryption_visible,
                R.string.STMicroM24SR02_password_unlock_read_access_title,
                R.string.STMicroM24SR02_password_unlock_read_access_description,
                UnlockReadAccessCommand::class.java
            ),

            53 to CommandOption(
                53,
                6,
                R.drawable.ic_no_encryption_edit,
                R.string.STMicroM24SR02_password_unlock_write_access_title,
                R.string.STMicroM24SR02_password_unlock_write_access_description,
                UnlockWriteAccessCommand::class.java
            ),

            54 to CommandOption(
                54,
                7,
                R.drawable.ic_query_stats_black_24dp,
                R.string.StandaloneCheckin_get_checkin_count_title,
                R.string.StandaloneCheckin_get_checkin_count_description,
                GetCheckinCountCommand::class.java
            ),

            55 to CommandOption(
                55,
                7,
                R.drawable.ic_download_black_24dp,
                R.string.StandaloneCheckin_get_checkins_title,
                R.string.StandaloneCheckin_get_checkins_description,
                GetCheckinsCommand::class.java
            ),

            56 to CommandOption(
                56,
                7,
                R.drawable.ic_library_version_48dp,
                R.string.StandaloneCheckin_get_family_version_title,
                R.string.StandaloneCheckin_get_family_version_description,
                GetStandaloneFamilyVersionCommand::class.java
            ),

            57 to CommandOption(
                57,
                7,
                R.drawable.ic_station_info,
                R.string.StandaloneCheckin_get_station_info_title,
                R.string.StandaloneCheckin_get_station_info_description,
                GetStationInfoCommand::class.java
            ),

            58 to CommandOption(
                58,
                7,
                R.drawable.ic_today_black_24dp,
                R.string.StandaloneCheckin_get_time_and_date_title,
                R.string.StandaloneCheckin_get_time_and_date_description,
                GetStandaloneTimeAndDateCommand::class.java
            ),

            59 to CommandOption(
                59,
                7,
                R.drawable.ic_badge_black_24dp,
                R.string.StandaloneCheckin_read_checkin_card_uid_title,
                R.string.StandaloneCheckin_read_checkin_card_uid_description,
                ReadCheckinCardUidCommand::class.java
            ),

            60 to CommandOption(
                60,
                7,
                R.drawable.ic_restart_alt_black_24dp,
                R.string.StandaloneCheckin_reset_checkins_title,
                R.string.StandaloneCheckin_reset_checkins_description,
                ResetCheckinsCommand::class.java
            ),

            61 to CommandOption(
                61,
                7,
                R.drawable.ic_pin_black_24dp,
                R.string.StandaloneCheckin_set_station_id_title,
                R.string.StandaloneCheckin_set_station_id_description,
                SetStationIdCommand::class.java
            ),

            62 to CommandOption(
                62,
                7,
                R.drawable.ic_business_black_24dp,
                R.string.StandaloneCheckin_set_station_name_title,
                R.string.StandaloneCheckin_set_station_name_description,
                SetStationNameCommand::class.java
            ),

            63 to CommandOption(
                63,
                7,
                R.drawable.ic_edit_calendar_black_24dp,
                R.string.StandaloneCheckin_set_time_and_date_title,
                R.string.StandaloneCheckin_set_time_and_date_description,
                SetDateTimeCommand::class.java
            ),

            64 to CommandOption(
                64,
                2,
                R.drawable.ic_description_black_48dp,
                R.string.nfccommand_emulate_text_title,
                R.string.nfccommand_emulate_text_description,
                EmulateTextCommand::class.java
            ),

            65 to CommandOption(
                65,
                2,
                R.drawable.ic_link_black_48dp,
                R.string.nfccommand_emulate_uri_title,
                R.string.nfccommand_emulate_uri_description,
                EmulateUriCommand::class.java
            ),

            66 to CommandOption(
                66,
                8,
                R.drawable.ic_debit_wristband_full_resp,
                R.string.wristcoinPOS_debit_wristband_full_title,
                R.string.wristcoinPOS_debit_wristband_full_description,
                DebitWristbandFullCommand::class.java
            ),

            67 to CommandOption(
                67,
                8,
                R.drawable.ic_shopping_cart_black_24dp,
                R.string.wristcoinPOS_debit_wristband_short_title,
                R.string.wristcoinPOS_debit_wristband_short_description,
                DebitWristbandShortCommand::class.java
            ),

            68 to CommandOption(
                68,
                8,
                R.drawable.ic_info_black_24dp,
                R.string.wristcoinPOS_get_wristband_status_title,
                R.string.wristcoinPOS_get_wristband_status_description,
                GetWristbandStatusCommand::class.java
            ),

            69 to CommandOption(
                69,
                8,
                R.drawable.ic_library_version_48dp,
                R.string.wristcoinPOS_get_command_family_version_title,
                R.string.wristcoinPOS_get_command_family_version_description,
                GetWristcoinLibraryVersionCommand::class.java
            ),

            70 to CommandOption(
                70,
                8,
                R.drawable.ic_event_black_24dp,
                R.string.wristcoinPOS_set_event_id_title,
                R.string.wristcoinPOS_set_event_id_description,
                EventIdPacket::class.java
            ),

            71 to CommandOption(
                71,
                8,
                R.drawable.ic_topup_wb_full_resp,
                R.string.wristcoinPOS_topup_wristband_full_title,
                R.string.wristcoinPOS_topup_wristband_full_description,
                TopupWristbandFullCommand::class.java
            ),

            72 to CommandOption(
                72,
                8,
                R.drawable.ic_local_atm_black_24dp,
                R.string.wristcoinPOS_topup_wristband_short_title,
                R.string.wristcoinPOS_topup_wristband_short_description,
                TopupWristbandShortCommand::class.java
            ),

            73 to CommandOption(
                73,
                8,
                R.drawable.ic_cancel_black_24dp,
                R.string.wristcoinPOS_closeout_wristband_title,
                R.string.wristcoinPOS_closeout_wristband_description,
                CloseoutWristbandCommand::class.java
            )
        )

        /**
         * All 74 options in insertion order. Every family list below filters this list, which
         * keeps their internal order consistent with the table before any sorting.
         */
        private val allCommands by lazy {
            commandsById.values.toList()
        }

        /**
         * Family 1 has 19 options: the 16 entries at the top of the table plus 37, 38 and 39,
         * which sit further down.
         */
        private val systemCommands by lazy {
            allCommands.filter { it.family == 1 }
        }

        /**
         * Family 2 has 13 options scattered through the table: 4 to 10, 36, 40 to 42, 64 and 65.
         */
        private val nfcCommands by lazy {
            allCommands.filter { it.family == 2 }
        }

        /**
         * Family 3 has the three options 11, 12 and 13.
         */
        private val classicCommands by lazy {
            allCommands.filter { it.family == 3 }
        }

        /**
         * Family 4 has options 14, 15, 16 and 29. Option 14 carries three classes, so this family
         * holds six classes in total for findCommand to try.
         */
        private val type4Commands by lazy {
            allCommands.filter { it.family == 4 }
        }

        /**
         * Family 5 has options 30 to 35. The table inserts them as 31, 33, 35, 30, 32, 34, and
         * this list keeps that order.
         */
        private val ntagCommands by lazy {
            allCommands.filter { it.family == 5 }
        }

        /**
         * Family 6 has the eleven options 43 to 53.
         */
        private val stMicroCommands by lazy {
            allCommands.filter { it.family == 6 }
        }

        /**
         * Family 7 has the ten options 54 to 63.
         */
        private val standaloneCommands by lazy {
            allCommands.filter { it.family == 7 }
        }

        /**
         * Family 8 has the eight options 66 to 73.
         */
        private val wristcoinCommands by lazy {
            allCommands.filter { it.family == 8 }
        }
    }

    /**
     * Plain map lookup that never touches the Context or the sorted lists. It returns null for any
     * id that is not a key, which currently means anything below 0 or above 73.
     */
    fun getCommandById(id: Int): CommandOption? {
        // The returned option's id equals the requested key only because every entry repeats its
        // key as the first argument.
        return commandsById[id]
    }

    /**
     * Finds the catalog entry for an incoming message in two stages. The message's family marker
     * first picks a candidate list. Then each candidate class is instantiated and its family and
     * code are compared with the message. The first match wins, and null means nothing matched.
     * The work is done by reflection on every call, with no cache of instances.
     */
    fun findCommand(msg: CommandMessage): CommandOption? {
        // The markers are compared by content rather than by reference. There is no branch for the
        // NTAG family, so messages from that family, like any marker not listed here, search
        // sortedAllCommands. NTAG options are still found there, but the search examines every
        // option.
        val candidates =
            if (msg.commandFamily.contentEquals(SystemFamilyMarker.FAMILY_MARKER)) {
                // Family 1: 19 options, each holding a single class.
                sortedSystemCommands
            } else if (msg.commandFamily.contentEquals(NfcFamilyMarker.FAMILY_MARKER)) {
                sortedNfcCommands
            } else if (msg.commandFamily.contentEquals(ClassicFamilyMarker.FAMILY_MARKER)) {
                sortedClassicCommands
            } else if (msg.commandFamily.contentEquals(Type4FamilyMarker.FAMILY_MARKER)) {
                sortedType4Commands
            } else if (msg.commandFamily.contentEquals(StMicroFamilyMarker.FAMILY_MARKER)) {
                sortedStMicroCommands
            } else if (msg.commandFamily.contentEquals(StandaloneFamilyMarker.FAMILY_MARKER)) {
                sortedStandaloneCommands
            } else if (msg.commandFamily.contentEquals(ExtendedCommandRouter.FAMILY_MARKER)) {
                // The marker exposed by ExtendedCommandRouter selects family 8.
                sortedWristcoinCommands
            } else {
                // Fallback covering all 74 options and 79 classes. Options 5, 6 and 42 each have
                // two classes, and 14 has three.
                sortedAllCommands
            }

        // Options are visited in title order and their classes in list order. If two classes in
        // the candidates report the same family and code, the option whose title sorts first is
        // returned, so renaming a title can change which option a message resolves to.
        for (option in candidates) {
            for (cls in option.commandClasses) {
                // Any Exception from construction or the cast skips just that class, so one class
                // that cannot be built does not stop the search. Errors are not Exceptions and
                // still propagate.
                try {
                    // createInstance needs a constructor whose parameters are all optional and
                    // throws IllegalArgumentException otherwise. The cast throws
                    // ClassCastException if the class is not a CommandMessage. A fresh object is
                    // built for every class tried, so a fallback search can construct up to 79
                    // objects.
                    val instance = cls.kotlin.createInstance() as CommandMessage
                    // Both family and code must match, and the family check still matters in the
                    // fallback case, where candidates span every family. For example, a message
                    // with the Type4 marker is checked only against options 14, 15, 16 and 29,
                    // which means at most six instantiations.
                    if (instance.commandFamily.contentEquals(msg.commandFamily) && instance.commandCode == msg.commandCode) {
                        // Returns the option, not the instance built for the comparison, so that
                        // instance is discarded.
                        return option
                    }
                } catch (e: Exception) {
                    //don't care
                }
            }
        }
        // Reached when no candidate class matches on both family and code, including when every
        // candidate failed to instantiate.
        return null
    }

    /**
     * Family ids mirror those in families. Any other id yields an empty list rather than null or
     * an exception. Each branch returns a cached list, so repeated calls on one instance return
     * the same list object.
     */
    fun getCommandsForFamily(familyId: Int): List<CommandOption> {
        return when (familyId) {
            // Family 5 is the one branch that returns table insertion order instead of title
            // order.
            5 -> rawNtagCommands
            3 -> sortedClassicCommands
            // Id 0 returns every option in title order, across all families.
            0 -> sortedAllCommands
            1 -> sortedSystemCommands
            2 -> sortedNfcCommands
            4 -> sortedType4Commands
            6 -> sortedStMicroCommands
            7 -> sortedStandaloneCommands
            // Ids 1 to 8 other than 5 and 3 return their family's title-sorted view, built on
            // first request.
            8 -> sortedWristcoinCommands
            else -> emptyList()
        }
    }

    /**
     * Returns the shared companion list itself, in declared order from id 0 to id 8, the same
     * object for every instance and every call.
     */
    fun getCommandFamilies(): List<CommandFamily> {
        return families
    }
}
