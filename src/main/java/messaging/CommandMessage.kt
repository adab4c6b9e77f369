/*
 * Lets code in this package use the short name without importing protocol.
 */
package messaging

typealias CommandMessage = protocol.CommandMessage
