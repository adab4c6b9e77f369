package payload

// The Type 4 detect trio under the names AfiSendListener builds.
typealias TimedScanCommand = ble.payload.ByteValue1
typealias ModulatedScanCommand = ble.payload.ByteValue3
typealias ModulatedAfiScanCommand = ble.payload.TwoByteValue4
