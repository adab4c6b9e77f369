// Stand-in name: q3.UsbTappy is tappy.UsbTappy under its other package name.
package q3

typealias UsbTappy = tappy.UsbTappy
