package app.command

typealias TextRecordCommand = EmulateTextCommand
typealias UriMessageCommand = HexMessageCommand
typealias UriRecordCommand = EmulateUriCommand
typealias TimeoutCommand = EmptyPayloadCommand
typealias EnableHeartbeatCommand = AutoPollCommand
typealias ConfigureHeartbeatCommand = AutoPollNdefCommand
typealias ContinuousTimeoutCommand = DispatchTagsCommand
