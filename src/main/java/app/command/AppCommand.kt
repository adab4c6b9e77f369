package app.command

import app.base.FamilyCommand
import app.family.ClassicFamilyMarker
import app.family.NfcFamilyMarker

/** Base of the NFC family's commands and answers. */
abstract class AppCommand(code: Byte) : FamilyCommand(NfcFamilyMarker.FAMILY_MARKER, code)

/** Base of the MIFARE Classic family's commands. */
abstract class ClassicCommand(code: Byte) : FamilyCommand(ClassicFamilyMarker.FAMILY_MARKER, code)
