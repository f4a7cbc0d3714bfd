package de.galvefen.mpi2001

/**
 * Data class defining the UI state
 */
data class Mpi2001UiState(
    val topLine: String = "",
    val upperLine: String = "",
    val lowerLine: String = "",
    val ledStatus: Boolean = false,
    val buzzerStatus: Boolean = false,
    val buttonStatus: Boolean = false,
    val receivedString: String = "",
    val sentString: String = "",
    val bottomLine: String = "",
    val muteStatus: Boolean = false,
)
