// Stand-in name: s2.Tappy is the reader-connection library's Tappy under its other package name.
package s2

typealias Tappy = app.tappy.Tappy
