/*
 * Tests parts of the app that need no MainActivity: the stateless scaffold, the preview and the
 * string filters. MainUiTest hosts its content in a bare ComponentActivity through
 * createComposeRule. It registers that activity with Robolectric's package manager through
 * first(), so the registration happens before the rule launches its host. StringFilterTest is
 * plain JUnit with no runner.
 */
package de.galvefen.mpi2001

import androidx.compose.ui.test.junit4.createComposeRule
import android.app.Application
import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import de.galvefen.mpi2001.ui.theme.MPI2001Theme
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainUiTest {
    val compose = createComposeRule()

    // The rule's host activity, which the app's manifest does not declare.
    @get:Rule
    val rules = first({
        val context = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }, compose)

    @Test
    fun statelessMainUiShowsWhatItIsGiven() {
        // The scaffold shows each text field's own name as its text, and exactly one alarm and one
        // OK status icon.
        compose.setContent { MPI2001Theme { ComposableSingletonsMainActivity.secondScaffold() } }
        for (text in listOf("topLine", "upperLine", "lowerLine", "receivedString", "sentString", "bottomLine"))
            compose.onNodeWithText(text).assertExists()
        compose.onAllNodesWithContentDescription("Status Alarm").assertCountEquals(1)
        compose.onAllNodesWithContentDescription("Status OK").assertCountEquals(1)
    }

    // The only test here that starts the model, and with it the server on port 5025.
    @Test
    fun previewShowsTheModelsFirstState() {
        compose.setContent { MainUiPreview() }
        compose.onNodeWithText("Programmable Interactor MPI2001 v1.0", substring = true).assertExists()
    }
}

class StringFilterTest {
    @Test
    fun filtersKeepOnlyTheirCharacters() {
        // Each filter drops characters outside its set and keeps the rest in order: the underscore
        // and '!' go while the umlaut, hyphen and dots stay; filterInteger keeps every '-', not
        // only a leading one; filterPositiveInteger drops '-' and '.'; filterFloat drops letters,
        // 'e' included.
        assertEquals("über-host1.de", "über-host_1.de!".filterHostname())
        assertEquals("-1-2", "a-1-2".filterInteger())
        assertEquals("123", "-1a2.3".filterPositiveInteger())
        assertEquals("-1.5", "x-1.5e".filterFloat())
    }
}
