package app.command

import app.family.NfcFamilyMarker
import protocol.CommandMessage
import protocol.TableRouter

/** Routes the NFC family: the commands the app sends and the reader's tag answers. */
class NfcCommandRouter : TableRouter(
    NfcFamilyMarker.FAMILY_MARKER,
    listOf<() -> CommandMessage>(
        { GetNfcLibraryVersionCommand() }, { ScanNdefCommand() }, { ContinuousModeCommand() }, { ScanTagCommand() },
        { ContinuousCommand() }, { StopNfcCommand() }, { TextMessageCommand() }, { WriteUriCommand() }, { LockTagCommand() },
        { TappyTagHandshakeCommand() }, { AutoPollCommand() }, { AutoPollNdefCommand() }, { DispatchTagsCommand() }, { DispatchTagsResponse() },
        { EmulateTextCommand() }, { EmulateUriCommand() }
    ),
    listOf<() -> CommandMessage>({ TagFoundResponse() }, { NdefFoundResponse() }, { TagWrittenResponse() }, { ScanTimeoutResponse() })
)
