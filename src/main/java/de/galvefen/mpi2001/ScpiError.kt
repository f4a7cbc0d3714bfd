/*
 * Lists the error codes that the SCPI handler stores and reports, each pairing a number with a
 * message.
 */
package de.galvefen.mpi2001

/**
 * enum ScpiError
 */
enum class ScpiError(val number: Int, val text: String) {
    ScpiNoError(0, "No error"),
    ScpiSyntaxError(1, "Syntax error"),
    ScpiUnknownRequest(2, "Unknown request"),
    ScpiMissingParameter(3, "Missing parameter"),
    ScpiTooManyParameters(4, "Too many parameters"),
    ScpiMissingValue(5, "Missing value"),
    ScpiInvalidValue(6, "Invalid value"),
    ScpiRangeError(7, "Range error"),
    ScpiInternalError(8, "Internal error"),
    ;

    /**
     * Returns a string representation of the object.
     */
    override fun toString(): String {
        // Prints both fields; for example, ScpiRangeError becomes "ScpiError.number = 7,
        // ScpiError.text = Range error".
        return "ScpiError.number = ${number}, ScpiError.text = ${text}"
    }
}
