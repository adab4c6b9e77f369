package app.checkin

typealias ReadCheckinCardUidCommand = app.standalone.ReadCheckinCardUidCommand
