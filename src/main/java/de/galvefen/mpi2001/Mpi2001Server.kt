package de.galvefen.mpi2001

import android.util.Log
import java.util.Locale

/**
 * class Mpi2001Server
 *
 * Extends ScpiServer to provide Mpi2001-specific read() function.
 *
 * The receiveTokens member holds the input string after it is split at blanks. The first token
 * is the command string.
 */
class Mpi2001Server : ScpiServer() {
    /**
     * Kept between calls and replaced only when InputReceived is processed, so it holds the tokens
     * of the latest input.
     */
    var receiveTokens: List<String> = listOf()

    /**
     * Function read()
     *
     * Overrides the read() function in ScpiServer() to provide an Mpi2001-specific read function.
     *
     * Extracts the received string from mpi2001 and splits it at blanks.
     * It then turns the first string part into Mpi2001Event value, InputReceived for an unknown one.
     *
     * @return Event associated with the received string
     */
    override suspend fun read(): Mpi2001Event {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001Server.read() called."
        )

        // Status events pass through unchanged; only InputReceived is parsed into a command event.
        super.read().let { // read input
            when (it) {
                Mpi2001Event.NoEvent,
                Mpi2001Event.UnspecificError,
                Mpi2001Event.Connected,
                Mpi2001Event.Disconnected
                -> {
                    return it
                }

                // Upper-casing uses Locale.ROOT so results don't depend on the device locale; a
                // Turkish locale would turn "i" into a dotted capital.
                Mpi2001Event.InputReceived -> {  // process the input
                    // Splits at every single blank, so repeated blanks yield empty tokens: "LED
                    // ON" gives [LED, "", ON].
                    receiveTokens = receiveData.split(" ")
                    if (receiveTokens.isEmpty()) {
                        Log.e(Mpi2001Globals.TAG, "ERROR: mpi2001.read() found no tokens."
                        )
                        return Mpi2001Event.NoEvent
                    } else {
                        // map the upper-cased first token to its Mpi2001Event; a header that
                        // fromString does not know is handed on as InputReceived, an unknown request
                        val event = Mpi2001Event.fromString(receiveTokens[0].uppercase(Locale.ROOT))
                        return if (event == Mpi2001Event.UnspecificError) Mpi2001Event.InputReceived else event
                    }
                }

                else -> {  // should never reach here
                    Log.e(Mpi2001Globals.TAG,
                        "ERROR: ScpiServer.read() returned unexpected event " +
                                "${it.text}."
                    )

                    return Mpi2001Event.UnspecificError
                }
            }
        }
    }
}
