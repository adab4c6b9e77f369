package ble.payload

import app.family.Type4FamilyMarker
import protocol.CommandMessage
import protocol.TableRouter

/** Routes the Type 4 family: the commands the app sends (types 1-5, 0xFF) and the answers (6-8). */
class Type4CommandRouter : TableRouter(
    Type4FamilyMarker.FAMILY_MARKER,
    listOf<() -> CommandMessage>({ DetectType4Command() }, { TransceiveApduCommand() }, { DetectType4ModulatedCommand() }, { DetectType4ModulatedWithAfiCommand() }, { DetectHceTargetCommand() }, { GetType4LibraryVersionCommand() }),
    listOf<() -> CommandMessage>({ ByteValue6() }, { EmptyValue7() }, { ByteValue8() })
)
