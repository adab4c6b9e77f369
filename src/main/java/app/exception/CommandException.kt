/*
 * Lets command.CommandException be used under the app.exception package.
 */
package app.exception

typealias CommandException = command.CommandException
