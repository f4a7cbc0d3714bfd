package de.galvefen.mpi2001

/**
 * Data class defining the internal state of the ViewModel
 */
data class Mpi2001ScpiState(
    var mpi2001Server: Mpi2001Server = Mpi2001Server(),
    var mpi2001Event: Mpi2001Event = Mpi2001Event.NoEvent,
    var ledMode : LedMode = LedMode.LedBlip,
    var buzzerMode: BuzzerMode = BuzzerMode.BuzzerBeep,
    var scpiErrorCode: ScpiError = ScpiError.ScpiNoError,
    var scpiErrorCommand: String = "",
    var scpiErrorException: Exception = Exception("No Exception"),
)
