/*
 * compareBy sorts false before true, which puts USB items first.
 */
package app.chooser

/**
 * Order of the search list: USB devices first, then Bluetooth ones, each by name and then by key.
 */
object DeviceOrder {
    fun getComparator(): Comparator<ChooserItem> =
            compareBy<ChooserItem>({ it !is UsbDeviceItem }, { it.name }, { it.key })
}
