/*
 * Converts between buzzer mode text and enum constants, where each constant carries its own text
 * form and text that matches no constant becomes BuzzerInvalid.
 */
package de.galvefen.mpi2001

import android.util.Log

enum class BuzzerMode(val text: String) {
    BuzzerInvalid("INVALID"),
    BuzzerOff("OFF"),
    BuzzerOn("ON"),
    BuzzerBeep("BEEP"),
    BuzzerBlink("BLINK");

    companion object {
        fun fromString(modeText: String): BuzzerMode {
            if (Mpi2001Globals.debugLevel >= 3) {
                Log.d(Mpi2001Globals.TAG, "BuzzerMode.fromString($modeText): called.")
            }
            for (mode in BuzzerMode.entries) {
                if (modeText == mode.text) {
                    return mode
                }
            }
            // Matching is exact and case-sensitive, so "on", " ON" or an empty string reach this
            // log. The literal "INVALID" also returns BuzzerInvalid, but without the error log.
            Log.e(Mpi2001Globals.TAG, "ERROR: BuzzerMode.fromString() found invalid mode text.")
            return BuzzerMode.BuzzerInvalid
        }
    }

    /**
     * String templates therefore print, for example, "BuzzerMode.text = ON"; the constant's name
     * stays available through name.
     */
    override fun toString(): String {
        return "BuzzerMode.text = $text"
    }
}
