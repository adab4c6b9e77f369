package app.basic

typealias DefaultCommand = app.command.DefaultCommand
