package de.galvefen.mpi2001

import android.view.WindowManager
import androidx.compose.ui.test.onNodeWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowToneGenerator

class StartTest : AppTest() {
    @Test
    fun startShowsTitleAndAddressBlipsBeepsAndListens() {
        compose.onNodeWithText("Programmable Interactor MPI2001 v1.0", substring = true).assertExists()
        runUntil { ui.bottomLine.startsWith("MPI2001 started, listening on ") }
        assertTrue(compose.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        assertEquals(testAndroidId, Mpi2001Globals.serialNumber)
        runUntil { ui.ledStatus && ui.buzzerStatus }
        runUntil { !ui.ledStatus && !ui.buzzerStatus }
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size)
        scpi {
            assertEquals("LED OFF", query("LED?"))
            assertEquals("BUZZER OFF", query("BUZZER?"))
        }
    }
}
