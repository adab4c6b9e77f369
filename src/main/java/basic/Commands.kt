package basic

typealias GetCheckinsCommand = app.standalone.GetCheckinsCommand

typealias PortCommand = app.standalone.PortCommand

typealias MessageCommand = app.standalone.MessageCommand
