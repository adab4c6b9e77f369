package app.wrappers

typealias CommandWrapper = app.system.CommandWrapper
