/*
 * A second name for command.CommandException; both names refer to one class.
 */
package errors

typealias CommandException = command.CommandException
