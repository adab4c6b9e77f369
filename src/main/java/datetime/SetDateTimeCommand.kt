package datetime

typealias SetDateTimeCommand = app.standalone.SetDateTimeCommand
