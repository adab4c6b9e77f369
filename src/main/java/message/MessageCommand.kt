package message

typealias MessageCommand = app.system.SetBootConfigurationCommand
