/*
 * Sends code 0x10 in the System family and takes all other behavior from SystemCommand.
 */
package app.actions

import app.system.SystemCommand

class DisableBluetoothPinCommand : SystemCommand(0x10)
