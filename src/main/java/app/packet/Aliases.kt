package app.packet

import app.packet.prefixed.OptionalBytePacket
import app.packet.prefixed.OptionalBytePacketAlt
import app.packet.prefixed.PrefixedAltPacketType5
import app.packet.prefixed.PrefixedAltPacketType6
import app.packet.prefixed.PrefixedPacketType3
import app.packet.prefixed.PrefixedPacketType4

// The names CommandDataViews picks the amount and timeout views by. Debit is PrefixedPacket,
// top-up PrefixedPacketAlt.
typealias SubtractAmountPacket = PrefixedPacketType3
typealias CheckAmountPacket = PrefixedPacketType4
typealias AddAmountPacket = PrefixedAltPacketType5
typealias SetAmountPacket = PrefixedAltPacketType6
typealias TimeoutPacket = OptionalBytePacketAlt
typealias StatusPacket = OptionalBytePacket
