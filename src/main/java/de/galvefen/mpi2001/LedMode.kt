/*
 * Converts between LED mode text and enum constants, where each constant carries its own text form
 * and text that matches no constant becomes LedInvalid.
 */
package de.galvefen.mpi2001

import android.util.Log

enum class LedMode(val text: String) {
    LedInvalid("INVALID"),
    LedOff("OFF"),
    LedOn("ON"),
    LedBlip("BLIP"),
    LedBlink("BLINK");

    companion object {
        fun fromString(modeText: String): LedMode {
            if (Mpi2001Globals.debugLevel >= 3) {
                Log.d(Mpi2001Globals.TAG, "LedMode.fromString($modeText): called.")
            }
            for (mode in LedMode.entries) {
                if (modeText == mode.text) {
                    return mode
                }
            }
            // Comparison is exact and case-sensitive, so "blink" or an empty string end here; the
            // literal "INVALID" also yields LedInvalid, only without this log.
            Log.e(Mpi2001Globals.TAG, "ERROR: LedMode.fromString() found invalid mode text.")
            return LedMode.LedInvalid
        }
    }

    /**
     * Interpolation prints, for example, "LedMode.text = BLIP" rather than the constant name.
     */
    override fun toString(): String {
        return "LedMode.text = $text"
    }
}
