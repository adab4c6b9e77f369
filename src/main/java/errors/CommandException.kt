package errors

typealias CommandException = command.CommandException

/** The payload exception under the name the wristband messages throw (not app.actions.PinCommand). */
typealias PinCommand = command.CommandException
