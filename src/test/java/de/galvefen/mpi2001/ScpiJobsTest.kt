/*
 * Checks each SCPI command's reply and effect through AppTest's scpi client, one class per
 * command, each on a fresh app start. Commands go out with send, and query reads a reply while
 * running the main looper until one arrives. Tests rely on a connection's lines being handled in
 * order, so a query also confirms that earlier sends took effect. Timed LED and buzzer modes are
 * followed by polling the ui state with short timeouts.
 */
package de.galvefen.mpi2001

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

// One SCPI command each, sent by a TCP client to the app; each test starts the app.

class IdnTest : AppTest() {
    @Test
    fun idnRepliesMakerModelSerialVersion() = scpi {
        assertEquals("Erik Sandvoll,MPI2001,$testAndroidId,1.0", query("*IDN?"))
    }

    @Test
    fun clientThatLeavesBeforeItsRepliesIsDisconnected() {
        // This client sends three queries and closes without reading them; the next client still
        // connects and gets a reply, so the app has dropped the first connection.
        scpi { repeat(3) { send("*IDN?") } }
        scpi { assertEquals("Erik Sandvoll,MPI2001,$testAndroidId,1.0", query("*IDN?")) }
    }
}

class ClsTest : AppTest() {
    @Test
    fun clsClearsButtonLatchAndErrorSlot() = scpi {
        // click sets the button latch on and FOO fills the error slot, giving *CLS both to clear.
        click("User Button")
        send("FOO")
        send("*CLS")
        assertEquals("BUTTON OFF", query("BUTTON?"))
        assertEquals("0,No error,\"\"", query("SYST:ERR?"))
    }
}

class RstTest : AppTest() {
    @Test
    fun rstClearsLinesModesLatchAndErrorSlot() = scpi {
        send("TEXT 1,up")
        send("TEXT 2,down")
        send("LED ON")
        send("BUZZER ON")
        click("User Button")
        send("FOO")
        // *RST also empties the text lines, which are checked through ui because no query for them
        // is used here.
        send("*RST")
        assertEquals("LED OFF", query("LED?"))
        assertEquals("BUZZER OFF", query("BUZZER?"))
        assertEquals("BUTTON OFF", query("BUTTON?"))
        assertEquals("0,No error,\"\"", query("SYST:ERR?"))
        assertEquals("" to "", ui.upperLine to ui.lowerLine)
    }
}

class SystemErrorTest : AppTest() {
    @Test
    fun errorQueryReportsTheLastErrorAndClearsIt() = scpi {
        // Each error is reported as code, message and the quoted command that caused it. A number
        // outside the line range gives a range error, while a non-number gives a syntax error.
        for ((command, error) in listOf(
            "*IDN? x" to "4,Too many parameters",
            "LED" to "3,Missing parameter",
            "TEXT" to "3,Missing parameter",
            "LED PURPLE" to "6,Invalid value",
            "BUZZER LOUD" to "6,Invalid value",
            "SYST:DBG high" to "6,Invalid value",
            "TEXT 3,abc" to "7,Range error",
            "TEXT x,abc" to "1,Syntax error",
            "FOO" to "2,Unknown request",
        )) {
            send(command)
            assertEquals("$error,\"$command\"", query("SYST:ERR?"))
        }
        // The long form finds the slot that the last short-form query emptied.
        assertEquals("0,No error,\"\"", query("SYSTEM:ERROR?"))
    }
}

class SystemDebugTest : AppTest() {
    @Test
    fun debugLevelIsSetAndQueriedInLongAndShortForm() = scpi {
        // SYSTEM:DEBUG and syst:dbg reach the same setting whatever the case, and both replies use
        // the long upper-case form.
        send("SYSTEM:DEBUG 2")
        assertEquals("SYSTEM:DEBUG 2", query("SYSTEM:DEBUG?"))
        send("syst:dbg 0")
        assertEquals("SYSTEM:DEBUG 0", query("syst:dbg?"))
    }
}

class TempTest : AppTest() {
    @Test
    fun tempRepliesTwentyDegrees() = scpi {
        assertEquals("TEMP 20.0", query("TEMP?"))
    }
}

class LedTest : AppTest() {
    @Test
    fun ledModesDriveTheIcon() = scpi {
        // Lower case is accepted, and the lit LED shows as the one Status Alarm icon.
        send("led on")
        runUntil { ui.ledStatus }
        compose.onAllNodesWithContentDescription("Status Alarm").assertCountEquals(1)
        assertEquals("LED ON", query("LED?"))
        send("LED BLINK")
        // Under BLINK the LED goes off, on and off again, with each phase due within two seconds.
        runUntil(2000) { !ui.ledStatus }
        runUntil(2000) { ui.ledStatus }
        runUntil(2000) { !ui.ledStatus }
        // BLIP lights once and goes off, after which the mode reads OFF.
        send("LED BLIP")
        runUntil(2000) { ui.ledStatus }
        runUntil(2000) { !ui.ledStatus }
        assertEquals("LED OFF", query("LED?"))
    }
}

class BuzzerTest : AppTest() {
    @Test
    fun buzzerModesDriveTheIconAndTone() = scpi {
        send("BUZZER ON")
        runUntil { ui.buzzerStatus }
        compose.onAllNodesWithContentDescription("Status Alarm").assertCountEquals(1)
        assertEquals("BUZZER ON", query("BUZZER?"))
        // BUZZER ON has played more tones than the start's single beep.
        assertTrue(tones > 1)
        send("Buzzer off")
        runUntil { !ui.buzzerStatus }
        // Counting from here, BEEP adds one tone and each of BLINK's two on phases adds one, so
        // the total is before + 3.
        val before = tones
        send("BUZZER BEEP")
        runUntil(2000) { ui.buzzerStatus }
        runUntil(2000) { !ui.buzzerStatus }
        assertEquals("BUZZER OFF", query("BUZZER?"))
        send("BUZZER BLINK")
        runUntil(2000) { ui.buzzerStatus }
        runUntil(2000) { !ui.buzzerStatus }
        runUntil(2000) { ui.buzzerStatus }
        assertEquals(before + 3, tones)
    }
}

class ButtonQueryTest : AppTest() {
    @Test
    fun buttonQueryRepliesTheLatch() = scpi {
        assertEquals("BUTTON OFF", query("BUTTON?"))
        click("User Button")
        assertEquals("BUTTON ON", query("BUTTON?"))
    }
}

class TextTest : AppTest() {
    @Test
    fun textShowsOnUpperAndLowerLine() = scpi {
        // Everything after the first comma is kept whole, including further commas.
        send("TEXT 1,Hello, world")
        send("text 2,Bye")
        runUntil { ui.lowerLine == "Bye" }
        compose.onNodeWithText("Hello, world").assertExists()
        compose.onNodeWithText("Bye").assertExists()
    }
}
