/*
 * Gives AppWristbandState this package's name and declares one checked exception per parse
 * failure. None of them carries a message, so the class alone tells which check failed.
 */
package wristband

typealias WristbandState = AppWristbandState

/** A required tag of a wristband state is missing. */
class WristbandParseException : Exception()

/** Tag 48's first byte is not a scratch state (0..3). */
class InvalidScratchStateException : Exception()

/** Tag 49's first byte is not a top-up support value (0..2). */
class InvalidTopupSupportException : Exception()
