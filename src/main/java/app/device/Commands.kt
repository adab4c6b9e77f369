package app.device

typealias CheckinRangeCommand = app.standalone.GetCheckinsCommand

typealias DeviceTimeoutCommand = app.standalone.ReadCheckinCardUidCommand

typealias StationIdCommand = app.standalone.PortCommand

typealias StationNameCommand = app.standalone.MessageCommand

typealias SetDateTimeCommand = app.standalone.SetDateTimeCommand
