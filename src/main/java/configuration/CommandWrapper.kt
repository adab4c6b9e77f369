package configuration

typealias CommandWrapper = app.system.CommandWrapper
