/*
 * Lets app.base code name protocol.CommandMessage without an import.
 */
package app.base

typealias CommandMessage = protocol.CommandMessage
