package app.defaults

typealias DefaultCommand = app.command.DefaultCommand

typealias PageRangeCommand = app.command.PageRangeCommand
