/*
 * Orders entries by name, case-sensitively; a null argument throws NullPointerException.
 */
package app.chooser

class DeviceNameComparator : Comparator<NamedTappy> {
    override fun compare(lhs: NamedTappy?, rhs: NamedTappy?): Int {
        return lhs!!.name.compareTo(rhs!!.name)
    }
}
