package actions

typealias BluetoothPinCommand = app.actions.PinCommand
