// Stand-in name: t2.BleDeviceDefinition is app.ble.BleDeviceDefinition under its other package name.
package t2

typealias BleDeviceDefinition = app.ble.BleDeviceDefinition
