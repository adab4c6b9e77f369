package ble.payload

typealias ApduPayload = ByteArrayValue
typealias TimeoutPayload = ByteValue5
