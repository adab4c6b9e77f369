/*
 * Callback that receives the whole collection of readers whenever it changes.
 */
package app.commands

import app.tappy.Tappy

interface DeviceListListener {
    /**
     * Every reader the service holds, after each added or closed reader and each status change.
     */
    fun onDeviceListChanged(newCollection: Collection<Tappy>)
}
