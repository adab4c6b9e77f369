/*
 * Three singleton support states, each checked directly by topupNeeded.
 */
package wristband

sealed class TopupConfigurationSupport {
    object Unknown : TopupConfigurationSupport()
    object Supported : TopupConfigurationSupport()
    object Unsupported : TopupConfigurationSupport()
}
