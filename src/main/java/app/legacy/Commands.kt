package app.legacy

typealias ConfigureScanCooldownCommand = app.system.ConfigureScanCooldownCommand

typealias ConfigParameterCommand = app.system.SetBootConfigurationCommand
