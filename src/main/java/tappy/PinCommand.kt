package tappy

/** The payload exception (command.CommandException) under the name the wristband packets throw. */
typealias PinCommand = command.CommandException
