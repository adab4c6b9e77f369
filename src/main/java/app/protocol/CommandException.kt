/*
 * Gives command.CommandException a name inside app.protocol; both names mean one type.
 */
package app.protocol

typealias CommandException = command.CommandException
