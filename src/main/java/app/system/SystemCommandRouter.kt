package app.system

import app.actions.DisableBluetoothPinCommand
import app.actions.EnableBluetoothPinCommand
import app.family.SystemFamilyMarker
import app.payload2.*
import protocol.CommandMessage
import protocol.TableRouter

/**
 * Routes the System family: the commands the app sends, and the reader's answers (app.payload2,
 * each under its typeCode). ClearBondingCacheCommand shares SetConfigItemCommand's code and parses as it.
 */
class SystemCommandRouter : TableRouter(
    SystemFamilyMarker.FAMILY_MARKER,
    listOf<() -> CommandMessage>(
        { GetBatteryCommand() }, { GetHardwareVersionCommand() }, { PingCommand() }, { GetLibraryVersionCommand() }, { SetConfigItemCommand() },
        { ActivateRedLedCommand() }, { DeactivateRedLedCommand() }, { ActivateGreenLedCommand() }, { DeactivateGreenLedCommand() },
        { ActivateBlueLedCommand() }, { DeactivateBlueLedCommand() }, { ActivateBuzzerCommand() }, { DeactivateBuzzerCommand() },
        { ConfigureScanCooldownCommand() }, { EnableBluetoothPinCommand() }, { DisableBluetoothPinCommand() }, { SetBootConfigurationCommand() },
        { GetBootConfigurationCommand() }
    ),
    listOf<() -> CommandMessage>(
        { EmptyPayloadOne() }, { EmptyPayloadTwo() }, { RawPayload() }, { EmptyPayloadFour() }, { PairedCodecFive() }, { PairedCodecSix() },
        { EmptyPayloadSeven() }, { SingleBytePayload() }, { SingleFlagPayload() }, { ConfigPayload() }, { BufferSizePayload() },
        { FourFlagsFourteen() }, { FourFlagsFifteen() }, { FourFlagsSixteen() }, { FourFlagsSeventeen() }, { FourFlagsEighteen() },
        { FourFlagsNineteen() }, { FourFlagsTwenty() }, { FourFlagsTwentyOne() }, { FourFlagsTwentyTwo() }, { EmptyPayloadTwentyThree() },
        { EmptyPayloadMinusThree() }, { WrappedStatePayload() }
    )
)
