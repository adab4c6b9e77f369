package ble.payload

import app.family.Type4FamilyMarker
import protocol.CommandMessage
import protocol.TableRouter

/** Routes the Type 4 family: the commands the app sends (types 1-5, 0xFF) and the answers (6-8). */
class Type4CommandRouter : TableRouter(
    Type4FamilyMarker.FAMILY_MARKER,
    listOf<() -> CommandMessage>({ ByteValue1() }, { ByteArrayValue() }, { ByteValue3() }, { TwoByteValue4() }, { ByteValue5() }, { NoValue() }),
    listOf<() -> CommandMessage>({ ByteValue6() }, { EmptyValue7() }, { ByteValue8() })
)
