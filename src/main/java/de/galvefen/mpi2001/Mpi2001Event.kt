/*
 * Names each recognised instrument command and links it to its canonical command text. fromString
 * first rewrites a short variant into its canonical form through Mpi2001EventVariant and then
 * scans the constants in declaration order for an exact match. Connection, input and error events
 * have an empty canonical command and so are never produced from command text other than the empty
 * string.
 */
package de.galvefen.mpi2001

import android.util.Log

enum class Mpi2001Event(val text: String, val canonicalCommand : String) {
    UnspecificError("UnspecificError", ""),
    NoEvent("NoEvent", ""),
    Connected("Connected", ""),
    Disconnected("Disconnected", ""),
    InputReceived("InputReceived", ""),
    IdnQuery("IdnQuery", "*IDN?"),
    ClsCommand("ClsCommand", "*CLS"),
    RstCommand("RstCommand", "*RST"),
    SystemErrorQuery("SystemErrorQuery", "SYSTEM:ERROR?"),
    SystemDebugCommand("SystemDebugCommand","SYSTEM:DEBUG"),
    SystemDebugQuery("SystemDebugQuery", "SYSTEM:DEBUG?"),
    TempQuery("TempQuery", "TEMP?"),
    BuzzerCommand("BuzzerCommand", "BUZZER"),
    BuzzerQuery("BuzzerQuery", "BUZZER?"),
    LedCommand("LedCommand", "LED"),
    LedQuery("LedQuery", "LED?"),
    ButtonQuery("ButtonQuery", "BUTTON?"),
    TextCommand("TextCommand", "TEXT");

    companion object {
        /**
         * The whole string is compared, case-sensitively, so arguments must be split off first.
         * For example, "SYST:DBG?" becomes "SYSTEM:DEBUG?" and returns SystemDebugQuery, while
         * "idn?" or "LED ON" return UnspecificError. An empty string matches UnspecificError
         * first, because it is declared first, and returns it without the error log.
         */
        fun fromString(variant: String): Mpi2001Event {
            if (Mpi2001Globals.debugLevel >= 3) {
                Log.d(Mpi2001Globals.TAG, "Mpi2001Event.fromString(" + variant + ") called.")
            }
            val canonicalVariant = Mpi2001EventVariant.canonicalCommand(variant)
            if (Mpi2001Globals.debugLevel >= 4) {
                Log.d(Mpi2001Globals.TAG, "Mpi2001Event.fromString(): canonicalCommand =" + canonicalVariant + ".")
            }

            for (event in Mpi2001Event.entries) {
                if (canonicalVariant == event.canonicalCommand) {
                    return event
                }
            }
            Log.e(Mpi2001Globals.TAG, "ERROR: Mpi2001Event.fromString() found invalid command.")
            return Mpi2001Event.UnspecificError
        }
    }
}
