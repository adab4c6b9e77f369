/*
 * Makes PayloadBase usable from app.payload.base without a separate class.
 */
package app.payload.base

typealias PayloadBase = n3.PayloadBase
