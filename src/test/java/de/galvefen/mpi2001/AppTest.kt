package de.galvefen.mpi2001

import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.junit.runners.model.Statement
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToneGenerator
import java.io.Closeable
import java.net.Socket
import java.time.Duration

const val testAndroidId = "0123456789abcdef"

/** Sets the device's ANDROID_ID, which a phone always has and Robolectric lacks. */
fun setAndroidId() {
    Settings.Secure.putString(ApplicationProvider.getApplicationContext<android.app.Application>().contentResolver,
        Settings.Secure.ANDROID_ID, testAndroidId)
}

/** Runs the paused main looper in step with real time for the given milliseconds. */
fun runFor(millis: Long) {
    Thread.sleep(millis)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/** Runs the main looper until the condition holds, failing after the timeout. */
fun runUntil(timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        runFor(10)
    }
}

/** The rule with the action taken before it. */
fun first(action: () -> Unit, rule: TestRule): TestRule = RuleChain.outerRule { base, _ ->
    object : Statement() {
        override fun evaluate() {
            action()
            base.evaluate()
        }
    }
}.around(rule)

/** MainActivity launched by its host for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules = first(::setAndroidId, compose)

    val ui: Mpi2001UiState
        get() = ViewModelProvider(compose.activity)[Mpi2001ViewModel::class.java].uiState.value

    /** An SCPI client on 127.0.0.1:5025; it returns once the app has taken the connection. */
    inner class Client : Closeable {
        init {
            // A client is taken only after the start's LED blip and buzzer beep: a connection
            // sets both modes OFF, which would cut them short.
            runUntil { tones > 0 && !ui.ledStatus && !ui.buzzerStatus }
        }

        private val socket = Socket("127.0.0.1", scpiPort)
        private val reader = socket.getInputStream().bufferedReader()
        val port = socket.localPort

        init {
            runUntil { ui.bottomLine.startsWith("Connected") }
        }

        fun send(line: String) = socket.getOutputStream().write("$line\n".toByteArray())

        fun query(line: String): String {
            send(line)
            runUntil { socket.getInputStream().available() > 0 }
            return reader.readLine()
        }

        override fun close() = socket.close()
    }

    fun scpi(block: Client.() -> Unit) = Client().use(block)

    val tones: Int
        get() = ShadowToneGenerator.getPlayedTones().size

    fun click(text: String) = compose.onNodeWithText(text).performClick()
}
