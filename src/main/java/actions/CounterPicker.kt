package actions

/** The page pickers ActionListeners' picker listeners keep in step. */
typealias CounterPicker = app.actions.BytePickerView
