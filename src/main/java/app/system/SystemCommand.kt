/*
 * Ties each System family request to the family marker and its own command code through
 * SystemCommand, so each subclass is only its code. These classes add no payload handling. Code
 * 0x05 belongs to SetConfigItemCommand, 0x0E to ConfigureScanCooldownCommand and 0x11 to
 * SetBootConfigurationCommand.
 */
package app.system

import app.base.FamilyCommand
import app.family.SystemFamilyMarker

/** Base of the System family's commands. */
abstract class SystemCommand(code: Byte) : FamilyCommand(SystemFamilyMarker.FAMILY_MARKER, code)

class GetBatteryCommand : SystemCommand(0x01)

class GetHardwareVersionCommand : SystemCommand(0x02)

/** The heartbeat sends this to every ready reader. */
class PingCommand : SystemCommand(0x03)

class GetLibraryVersionCommand : SystemCommand(0x04)

// 0x05 is SetConfigItemCommand (set config item)

class ActivateRedLedCommand : SystemCommand(0x06)

class DeactivateRedLedCommand : SystemCommand(0x07)

class ActivateGreenLedCommand : SystemCommand(0x08)

class DeactivateGreenLedCommand : SystemCommand(0x09)

class ActivateBlueLedCommand : SystemCommand(0x0A)

class DeactivateBlueLedCommand : SystemCommand(0x0B)

class ActivateBuzzerCommand : SystemCommand(0x0C)

class DeactivateBuzzerCommand : SystemCommand(0x0D)

class GetBootConfigurationCommand : SystemCommand(0x12)
