package app.payload

// The names CommandDataViews picks the ST Micro password views by.
typealias ChangePasswordCommand = ChangePasswordRequest
typealias ChangePasswordAltCommand = ChangePasswordResponse
typealias NdefWritePasswordCommand = NdefWriteMessage
typealias PasswordTimeoutCommand = StatusMessage
typealias ReadPasswordCommand = PasswordRequest
typealias WritePasswordCommand = PasswordResponse
typealias ReadPasswordBlockCommand = PasswordAuthRequest
typealias WritePasswordBlockCommand = PasswordAuthResponse
typealias WritePasswordPageCommand = SecureRequest
typealias ReadPasswordPageCommand = TypedPasswordMessage
