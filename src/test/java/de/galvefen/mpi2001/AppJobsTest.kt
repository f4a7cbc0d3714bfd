/*
 * Checks the app's visible jobs end to end under Robolectric, with each class inheriting AppTest's
 * rule, which sets ANDROID_ID and then launches MainActivity before every test. Tests drive the
 * app by clicking compose nodes and through the scpi client, and read the results back from the
 * view model's ui state. runUntil advances the paused main looper in step with real time, so timed
 * LED and buzzer effects only move on while a test polls with it.
 */
package de.galvefen.mpi2001

import android.view.WindowManager
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.Socket

// The app's jobs on screen; each test starts the app.

class StartTest : AppTest() {
    @Test
    fun startShowsTitleAndAddressBlipsBeepsAndListens() {
        compose.onNodeWithText("Programmable Interactor MPI2001 v1.0", substring = true).assertExists()
        // The status line appears only once the server is up, so this polls instead of asserting
        // at once.
        runUntil { ui.bottomLine.startsWith("MPI2001 started, listening on ") }
        assertTrue(compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(testAndroidId, Mpi2001Globals.serialNumber)
        // The start blips the LED and beeps the buzzer together: both go on, then both off, and
        // exactly one tone is played.
        runUntil { ui.ledStatus && ui.buzzerStatus }
        runUntil { !ui.ledStatus && !ui.buzzerStatus }
        assertEquals(1, tones)
        scpi {
            assertEquals("LED OFF", query("LED?"))
            assertEquals("BUZZER OFF", query("BUZZER?"))
        }
    }

    @Test
    fun startsAgainOnceItsScreenIsClosed() {
        runUntil { ui.bottomLine.startsWith("MPI2001 started") }
        compose.activityRule.scenario.close()
        ActivityScenario.launch(MainActivity::class.java).use {
            // A raw socket is used because this activity is launched outside the compose rule that
            // scpi's ui checks read from.
            Socket("127.0.0.1", scpiPort).use { socket ->
                socket.getOutputStream().write("*IDN?\n".toByteArray())
                // Polling available() keeps the main looper running while the reply is prepared; a
                // bare blocking readLine would never let the looper run.
                runUntil { socket.getInputStream().available() > 0 }
                assertEquals("Erik Sandvoll,MPI2001,$testAndroidId,1.0", socket.getInputStream().bufferedReader().readLine())
            }
        }
    }
}

class ConnectionTest : AppTest() {
    @Test
    fun connectAndDisconnectResetLinesModesAndErrors() {
        scpi {
            // port is the client's own local port, so the status line names this exact connection.
            assertEquals("Connected by 127.0.0.1 from port $port.", ui.bottomLine)
            send("TEXT 1,up")
            send("TEXT 2,down")
            send("BUZZER ON")
            // The unknown FOO fills the error slot, which the disconnect must clear.
            send("FOO")
            assertEquals("LED OFF", query("LED?"))
            send("LED ON")
            runUntil { ui.ledStatus && ui.buzzerStatus && ui.lowerLine == "down" }
        }
        // Leaving scpi closes the socket, and the app then empties both lines and the received and
        // sent strings.
        runUntil { ui.bottomLine == "Disconnected from 127.0.0.1." }
        assertEquals(listOf("", "", "", ""), listOf(ui.upperLine, ui.lowerLine, ui.receivedString, ui.sentString))
        runUntil { !ui.ledStatus && !ui.buzzerStatus }
        scpi {
            assertEquals("LED OFF", query("LED?"))
            assertEquals("BUZZER OFF", query("BUZZER?"))
            assertEquals("0,No error,\"\"", query("SYST:ERR?"))
        }
    }
}

class UserButtonTest : AppTest() {
    @Test
    fun eachPressTogglesTheLatch() {
        // The button latches: each press flips buttonStatus.
        click("User Button")
        assertTrue(ui.buttonStatus)
        click("User Button")
        assertFalse(ui.buttonStatus)
    }
}

class MuteButtonTest : AppTest() {
    @Test
    fun mutedBuzzerStartsNoTone() = scpi {
        compose.onNodeWithContentDescription("Mute Alarm").performClick()
        assertTrue(ui.muteStatus)
        send("BUZZER BEEP")
        runUntil { ui.buzzerStatus }
        runUntil { !ui.buzzerStatus }
        // The one tone is the start's beep, which Client waits for; the muted BEEP lights the icon
        // but adds no tone.
        assertEquals(1, tones)
        compose.onNodeWithContentDescription("Mute Alarm").performClick()
        assertFalse(ui.muteStatus)
    }
}

class ReceivedSentTest : AppTest() {
    @Test
    fun showLastCommandAndReply() {
        scpi {
            val reply = query("*IDN?")
            compose.onNodeWithText("*IDN?").assertExists()
            compose.onNodeWithText(reply).assertExists()
        }
    }
}
