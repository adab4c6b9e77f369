/*
 * Holds the two-byte markers that tag each command family. The message classes pass their family's
 * FAMILY_MARKER to their base class. @JvmField exposes each array to Java as a plain static field.
 * Each marker is one shared array instance, so callers must not write into it.
 */
package app.family

/** Two-byte command family markers; StMicro is CommandRouter's family and wristband {00,09}. */
object SystemFamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x00)
}

object NfcFamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x01)
}

object ClassicFamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x03)
}

object Type4FamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x04)
}

/** NTAG has no marker check in CommandCatalog.findCommand, so its messages search every option. */
object NtagFamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x06)
}

object StandaloneFamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x07)
}

object StMicroFamilyMarker {
    @JvmField val FAMILY_MARKER = byteArrayOf(0x00, 0x08)
}
