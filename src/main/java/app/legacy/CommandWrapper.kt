package app.legacy

typealias CommandWrapper = app.system.CommandWrapper
