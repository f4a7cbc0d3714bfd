/*
 * Runs a simulated SCPI instrument behind a network server. Three coroutines started in init share
 * one Mpi2001ScpiState. Two of them poll the LED and buzzer modes and turn them into uiState
 * changes and tones. The third reads events from the server and dispatches each one to the
 * matching command or query handler. Commands change modes or the display lines, and queries send
 * a reply line back through the server. A failure is held as a single error until the system error
 * query reports and clears it. All loops run until onCleared sets isRunning to false.
 */
package de.galvefen.mpi2001

import android.media.AudioManager
import android.media.ToneGenerator
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.galvefen.mpi2001.BuzzerMode.*
import de.galvefen.mpi2001.LedMode.*
import de.galvefen.mpi2001.Mpi2001Event.*
import de.galvefen.mpi2001.Mpi2001UiAction.*
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

// Handy Constants
/**
 * Duration of LED blip in milliseconds
 */
const val ledBlipDuration: Long = 1 * 1000L

/**
 * Duration of buzzer beep in milliseconds
 */
const val buzzerBeepDuration: Long = (1 * 1000L)

/**
 * Duration of buzzer tone generator tone in milliseconds
 */
const val buzzerToneGeneratorDuration = 900

/**
 * Keeps two kinds of state: uiState holds what the screen shows, and mpi2001ScpiState holds modes,
 * errors and the server, which the UI never reads directly.
 */
class Mpi2001ViewModel : ViewModel() {

    /**
     * Every change goes through update with copy, so collectors always receive a fresh immutable
     * Mpi2001UiState rather than a mutated one.
     */
    private val _uiState = MutableStateFlow(Mpi2001UiState())
    val uiState: StateFlow<Mpi2001UiState> = _uiState.asStateFlow()
    /**
     * Shared by all three loops without locking. viewModelScope runs them on the main dispatcher,
     * so they only interleave where one of them suspends.
     */
    private var mpi2001ScpiState = Mpi2001ScpiState()
    /**
     * Each loop checks this once per pass, so a loop finishes its current pass after the flag
     * turns false.
     */
    private var isRunning = false
    /**
     * One generator serves every buzzer mode, so the startTone and stopTone calls in handleBuzzer
     * all act on the same tone.
     */
    private val toneGenerator = ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME)

    init {
        if (Mpi2001Globals.debugLevel >= 1) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.init(): started.")
        updateTopLine("Programmable Interactor MPI2001 v1.0 by Erik Sandvoll (c) 2026")
        // Set before the launches below. With the main dispatcher's immediate start, a loop may
        // test this flag at once, and a false value would end it before its first pass.
        isRunning = true

        // Each handleLed pass starts with a 100 ms delay, so this loop never spins without
        // suspending.
        viewModelScope.launch {
            while (isRunning) {
                handleLed()
            }
        }

        // Paced the same way, by the 100 ms delay at the top of handleBuzzer.
        viewModelScope.launch {
            while (isRunning) {
                handleBuzzer()
            }
        }

        viewModelScope.launch {
            // The listening address is shown only after initialize() has returned, and handleScpi
            // is not entered before then.
            mpi2001ScpiState.mpi2001Server.initialize()
            updateBottomLine("MPI2001 started, listening on ${mpi2001ScpiState.mpi2001Server.localHostAddress}")
            // This loop has no delay of its own, so how often it turns depends on how long the
            // server's read() takes to return.
            while (isRunning) {
                handleScpi()
            }
        }
        if (Mpi2001Globals.debugLevel >= 1) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.init(): completed.")
    }

    override fun onCleared() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.onCleared() triggered.")
        // The loops exit after their current pass. viewModelScope is also cancelled after
        // onCleared, which ends any loop suspended in delay. Closing the server ends a read()
        // blocked on its sockets and frees the port for the next start.
        isRunning = false
        mpi2001ScpiState.mpi2001Server.close()
    }

    /**
     * Only stores the mode, and handleLed reads it on its next pass. A change can therefore wait
     * out the 100 ms delay plus any blip or blink delay already running, up to about 1.1 s.
     */
    fun updateLedMode(newLedMode: LedMode) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateLedMode($newLedMode) called.")
        mpi2001ScpiState.ledMode = newLedMode
    }

    /**
     * Works like updateLedMode, for handleBuzzer. The beep branch also calls this to end itself.
     */
    fun updateBuzzerMode(newBuzzerMode: BuzzerMode) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateBuzzerMode($newBuzzerMode) called.")
        mpi2001ScpiState.buzzerMode = newBuzzerMode
    }

    fun updateTopLine(newTopLine: String) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateTopLine($newTopLine) called.")
        // update retries its lambda until the compare-and-set succeeds, so a concurrent change to
        // another field is not lost.
        _uiState.update {
            it.copy(
                topLine = newTopLine
            )
        }
    }

    fun updateUpperLine(newUpperLine: String) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateUpperLine($newUpperLine) called.")
        _uiState.update {
            it.copy(
                upperLine = newUpperLine
            )
        }
    }

    fun updateLowerLine(newLowerLine: String) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateLowerLine($newLowerLine) called.")
        _uiState.update {
            it.copy(
                lowerLine = newLowerLine
            )
        }
    }

    fun updateLedStatus(newLedStatus: Boolean) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateLedStatus($newLedStatus) called.")
        _uiState.update {
            it.copy(
                ledStatus = newLedStatus
            )
        }
    }

    /**
     * Used by the LED blink mode, which flips the shown LED once per pass.
     */
    fun toggleLedStatus() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.toggleLedStatus() called.")
        _uiState.update {
            it.copy(
                ledStatus = !uiState.value.ledStatus
            )
        }
    }

    fun updateBuzzerStatus(newBuzzerStatus: Boolean) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateBuzzerStatus($newBuzzerStatus) called.")
        _uiState.update {
            it.copy(
                buzzerStatus = newBuzzerStatus
            )
        }
    }

    /**
     * Flipped by the buzzer blink mode. handleBuzzer then reads the new value to decide whether to
     * start a tone.
     */
    fun toggleBuzzerStatus() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.toggleBuzzerStatus() called.")
        _uiState.update {
            it.copy(
                buzzerStatus = !uiState.value.buzzerStatus
            )
        }
    }

    fun updateButtonStatus(newButtonStatus: Boolean) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateButtonStatus($newButtonStatus) called.")
        _uiState.update {
            it.copy(
                buttonStatus = newButtonStatus
            )
        }
    }

    /**
     * The button acts as a latch: each OnButtonPressed flips it, and only the Cls and Rst commands
     * or another press change it back.
     */
    fun toggleButtonStatus() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.toggleButtonStatus() called.")
        _uiState.update {
            it.copy(
                buttonStatus = !uiState.value.buttonStatus
            )
        }
    }

    fun updateReceivedString(newReceivedString: String) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateReceivedString($newReceivedString) called.")
        _uiState.update {
            it.copy(
                receivedString = newReceivedString
            )
        }
    }

    fun updateSentString(newSentString: String) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateSentString($newSentString) called.")
        _uiState.update {
            it.copy(
                sentString = newSentString
            )
        }
    }

    fun updateBottomLine(newBottomLine: String) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.updateBottomLine($newBottomLine) called.")
        _uiState.update {
            it.copy(
                bottomLine = newBottomLine
            )
        }
    }

    /**
     * Mute only gates startTone in handleBuzzer, so buzzerStatus keeps changing on screen while
     * muted.
     */
    fun toggleMuteStatus() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.toggleMuteStatus() called.")
        _uiState.update {
            it.copy(
                muteStatus = !uiState.value.muteStatus
            )
        }
    }

    /**
     * Maps each UI action to the toggle it triggers, and the change reaches the screen through
     * uiState.
     */
    fun onAction(mpi2001UiAction: Mpi2001UiAction) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.onAction($mpi2001UiAction) called.")
        when (mpi2001UiAction) {
            OnButtonPressed -> {
                toggleButtonStatus()
            }

            OnMutePressed -> {
                toggleMuteStatus()
            }
        }
    }

    /**
     * One pass of the LED loop: wait 100 ms, then apply ledMode once. A pass lasts 0.1 s for
     * LedOff or LedOn and 1.1 s for LedBlip or LedBlink.
     */
    suspend fun handleLed() {
        if (Mpi2001Globals.debugLevel > 2) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleLed() started.")
        delay(100)
        when (mpi2001ScpiState.ledMode) {
            LedOff -> updateLedStatus(false)

            LedOn -> updateLedStatus(true)

            // One-shot: the LED is lit for ledBlipDuration, then the mode is set to LedOff so the
            // next pass keeps it dark.
            LedBlip -> {
                updateLedStatus(true)
                delay(ledBlipDuration)
                updateLedStatus(false)
                updateLedMode(LedOff)
            }

            // Flips on every pass, so the LED shows on for 1.1 s and off for 1.1 s, a period of 2
            // × (100 + 1000) = 2200 ms.
            LedBlink -> {
                toggleLedStatus()
                delay(1000)
            }

            else -> {
                // Reached for modes other than the four above, such as LedInvalid, and the LED is
                // shown off.
                Log.e(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleLed() called with unexpected ledMode = ${mpi2001ScpiState.ledMode.text}.")
                updateLedStatus(false)
            }
        }
        if (Mpi2001Globals.debugLevel > 2) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleLed() ended.")
    }

    /**
     * One pass of the buzzer loop: wait 100 ms, then apply buzzerMode once. Each tone lasts
     * buzzerToneGeneratorDuration, 900 ms, inside a 1000 ms wait. muteStatus is checked before
     * each start, so muting silences the next tone.
     */
    suspend fun handleBuzzer() {
        if (Mpi2001Globals.debugLevel > 2) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleBuzzer() started.")
        delay(100)
        when (mpi2001ScpiState.buzzerMode) {
            BuzzerOff -> {
                updateBuzzerStatus(false)
                toneGenerator.stopTone()
            }

            // Repeats a pip each pass. The tone runs from 0 to 900 ms after the start, is stopped
            // at 1000 ms, and the next tone starts at 1100 ms. That gives 900 ms of sound and 200
            // ms of silence.
            BuzzerOn -> {
                updateBuzzerStatus(true)
                if (!uiState.value.muteStatus) toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, buzzerToneGeneratorDuration)
                delay(1000)
                toneGenerator.stopTone()
            }

            // One-shot like LedBlip: after one tone the mode becomes BuzzerOff, which a
            // BuzzerQuery then reports.
            BuzzerBeep -> {
                updateBuzzerStatus(true)
                if (!uiState.value.muteStatus) toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, buzzerToneGeneratorDuration)
                delay(buzzerBeepDuration)
                toneGenerator.stopTone()
                updateBuzzerStatus(false)
                updateBuzzerMode(BuzzerOff)
            }

            // buzzerStatus flips on each 1.1 s pass, and a tone starts only on passes where it
            // turned true, so sounding passes alternate with silent ones.
            BuzzerBlink -> {
                toggleBuzzerStatus()
                if (uiState.value.buzzerStatus && !uiState.value.muteStatus) toneGenerator.startTone(ToneGenerator.TONE_CDMA_PIP, buzzerToneGeneratorDuration)
                delay(1000)
                // Only stops the tone on passes that may have started one; on silent passes the
                // earlier tone already ended at 900 ms.
                if (uiState.value.buzzerStatus) toneGenerator.stopTone()
            }

            else -> {
                Log.e(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleBuzzer() called with unexpected buzzerMode = ${mpi2001ScpiState.buzzerMode.text}.")
                updateBuzzerStatus(false)
                toneGenerator.stopTone()
            }
        }
        if (Mpi2001Globals.debugLevel > 2) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleBuzzer() ended.")
    }

    /**
     * Keeps one error slot. Each call overwrites the code, command and exception, so only the
     * latest error reaches the system error query, whose reply uses the code and command but not
     * the exception.
     */
    fun scpiSetErrorStatus(error: ScpiError, command: String, exception: Exception) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.scpiSetErrorStatus($error, $exception) called.")
        mpi2001ScpiState.scpiErrorCode = error
        mpi2001ScpiState.scpiErrorCommand = command
        mpi2001ScpiState.scpiErrorException = exception
    }

    fun scpiClearErrorStatus() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.scpiClearErrorStatus() called.")
        // Resets the slot to the defaults Mpi2001ScpiState starts with, error number 0.
        scpiSetErrorStatus(ScpiError.ScpiNoError, "", Exception("No Exception"))
    }

    fun scpiSetMissingParameter() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.scpiSetMissingParameter() called.")
        // Records the whole received line as the failing command.
        scpiSetErrorStatus(ScpiError.ScpiMissingParameter, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))
    }

    fun scpiSetTooManyParameters() {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.scpiSetTooManyParameters() called.")
        scpiSetErrorStatus(ScpiError.ScpiTooManyParameters, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))
    }

    /**
     * Sets nothing when the counts match. For example, expected 2 and actual 1 gives
     * ScpiMissingParameter, while actual 3 gives ScpiTooManyParameters.
     */
    fun scpiSetMissingOrTooManyParameters(expected: Int, actual: Int) {
        if (Mpi2001Globals.debugLevel >= 3) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.scpiSetMissingOrTooManyParameters() called.")
        if (actual < expected) scpiSetMissingParameter()
        if (actual > expected) scpiSetTooManyParameters()
    }

    /**
     * Handles one server event per call. Argument counts come from receiveTokens, where the header
     * is token 0, so size 1 means no argument and size 2 means one. Tokens are split at single
     * blanks, so a doubled blank adds an empty token: a header, two blanks and a value make three
     * tokens and count as too many parameters. Queries put a reply line ending in a newline into
     * sentString and send it. Commands send nothing and leave sentString empty.
     */
    suspend fun handleScpi() {
        if (Mpi2001Globals.debugLevel > 2) Log.d(Mpi2001Globals.TAG, "Mpi2001ViewModel.handleScpi() started.")

        // get current events from the server
        mpi2001ScpiState.mpi2001Event = mpi2001ScpiState.mpi2001Server.read()
        when (mpi2001ScpiState.mpi2001Event) {
            // A failed read is kept as an internal error, together with the last received data.
            UnspecificError -> {
                updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                updateSentString("")
                scpiSetErrorStatus(ScpiError.ScpiInternalError, mpi2001ScpiState.mpi2001Server.receiveData, Exception("Unspecific Error"))
            }

            NoEvent -> {
                if (Mpi2001Globals.debugLevel > 4) Log.d(Mpi2001Globals.TAG, "NoEvent occurred.")
            }

            // A new client starts with a blank display, the LED and buzzer off, and no pending
            // error.
            Connected -> {
                updateUpperLine("")
                updateLowerLine("")
                updateLedMode(LedOff)
                updateBuzzerMode(BuzzerOff)
                updateReceivedString("")
                updateSentString("")
                updateBottomLine("Connected by ${mpi2001ScpiState.mpi2001Server.remoteHostAddress} from port ${mpi2001ScpiState.mpi2001Server.remotePort}.")
                scpiClearErrorStatus()
            }

            // The same reset as Connected, except that the error slot is kept until the next
            // Connected clears it.
            Disconnected -> {
                updateUpperLine("")
                updateLowerLine("")
                updateLedMode(LedOff)
                updateBuzzerMode(BuzzerOff)
                updateReceivedString("")
                updateSentString("")
                updateBottomLine("Disconnected from ${mpi2001ScpiState.mpi2001Server.remoteHostAddress}.")
            }

            // Reached for a header that fromString does not know. It is recorded as
            // ScpiUnknownRequest and gets no reply.
            InputReceived -> {
                updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                scpiSetErrorStatus(ScpiError.ScpiUnknownRequest, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))

            }

            // Replies with a fixed comma-separated identification line that includes
            // Mpi2001Globals.serialNumber.
            IdnQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("Erik Sandvoll,MPI2001,${Mpi2001Globals.serialNumber},1.0\n")
                    // uiState.value already holds the string set on the line above, because update
                    // writes the flow value before it returns.
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                    return
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Clears the button latch and the error slot, but leaves the display lines, LED and
            // buzzer as they are.
            ClsCommand -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateButtonStatus(false)
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("")
                    updateBottomLine("Connected by ${mpi2001ScpiState.mpi2001Server.remoteHostAddress} from port ${mpi2001ScpiState.mpi2001Server.remotePort}.")
                    scpiClearErrorStatus()
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Does everything Cls does, and also blanks both display lines and turns the LED and
            // buzzer off.
            RstCommand -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateUpperLine("")
                    updateLowerLine("")
                    updateLedMode(LedOff)
                    updateBuzzerMode(BuzzerOff)
                    updateButtonStatus(false)
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("")
                    updateBottomLine("Connected by ${mpi2001ScpiState.mpi2001Server.remoteHostAddress} from port ${mpi2001ScpiState.mpi2001Server.remotePort}.")
                    scpiClearErrorStatus()
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // The reply format is number,text,"command". After a LED command with an unknown mode
            // word, the reply reads 6,Invalid value,"<that line>". The slot is then cleared, so an
            // immediate second query gets 0,No error,"".
            SystemErrorQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("${mpi2001ScpiState.scpiErrorCode.number},${mpi2001ScpiState.scpiErrorCode.text},\"${mpi2001ScpiState.scpiErrorCommand}\"\n")
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                    updateBottomLine("Connected by ${mpi2001ScpiState.mpi2001Server.remoteHostAddress} from port ${mpi2001ScpiState.mpi2001Server.remotePort}.")
                    scpiClearErrorStatus()
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Takes exactly one argument. A value toInt cannot parse throws NumberFormatException,
            // which is recorded as ScpiInvalidValue with that exception, and the level stays
            // unchanged. Any integer is accepted, including negative ones.
            SystemDebugCommand -> {
                updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                updateSentString("")
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 2) {
                    try {
                        Mpi2001Globals.debugLevel = mpi2001ScpiState.mpi2001Server.receiveTokens[1].toInt()
                    } catch (e: Exception) {
                        scpiSetErrorStatus(ScpiError.ScpiInvalidValue, mpi2001ScpiState.mpi2001Server.receiveData, e)
                    }
                } else {
                    scpiSetMissingOrTooManyParameters(2, mpi2001ScpiState.mpi2001Server.receiveTokens.size)
                }
            }

            // Reports the level that the debug command last set, or the starting level if none was
            // set.
            SystemDebugQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("SYSTEM:DEBUG ${Mpi2001Globals.debugLevel}\n")
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                    return
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Always answers with the same fixed reading, TEMP 20.0; no measurement is taken.
            TempQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("TEMP 20.0\n")
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                    return
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // The mode word is upper-cased before lookup, so the argument's letter case does not
            // matter. A word that fromString maps to BuzzerInvalid is recorded as
            // ScpiInvalidValue, and the mode stays unchanged.
            BuzzerCommand -> {
                updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                updateSentString("")
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 2) {
                    val token1 = mpi2001ScpiState.mpi2001Server.receiveTokens[1].uppercase()
                    val received = BuzzerMode.fromString(token1)
                    if (received != BuzzerInvalid) {
                        updateBuzzerMode(received)
                    } else {
                        scpiSetErrorStatus(ScpiError.ScpiInvalidValue, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))
                    }
                } else {
                    scpiSetMissingOrTooManyParameters(2, mpi2001ScpiState.mpi2001Server.receiveTokens.size)
                }
            }

            // Reports the stored mode, not whether sound is playing. After a beep finishes, the
            // mode has become BuzzerOff, and the reply shows that mode's text.
            BuzzerQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("BUZZER ${mpi2001ScpiState.buzzerMode.text}\n")
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                    return
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Parsed the same way as the buzzer command, against LedMode and LedInvalid.
            LedCommand -> {
                updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                updateSentString("")
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 2) {
                    val token1 = mpi2001ScpiState.mpi2001Server.receiveTokens[1].uppercase()
                    val received = LedMode.fromString(token1)
                    if (received != LedInvalid) {
                        updateLedMode(received)
                    } else {
                        scpiSetErrorStatus(ScpiError.ScpiInvalidValue, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))
                    }
                } else {
                    scpiSetMissingOrTooManyParameters(2, mpi2001ScpiState.mpi2001Server.receiveTokens.size)
                }
            }

            // Likewise reports the stored mode, so a finished blip answers with LedOff's text.
            LedQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("LED ${mpi2001ScpiState.ledMode.text}\n")
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                    return
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Reports the button latch as ON or OFF, and reading it does not reset it.
            ButtonQuery -> {
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size == 1) {
                    updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                    updateSentString("BUTTON ${if (uiState.value.buttonStatus) "ON" else "OFF"}\n")
                    mpi2001ScpiState.mpi2001Server.send(uiState.value.sentString)
                } else {
                    scpiSetTooManyParameters()
                }
            }

            // Needs at least a row argument. The row is the first character of token 1, and the
            // text is everything after the first comma in the whole received line, trimmed. For
            // example, with a header followed by 2,Hello World, token 1 is 2,Hello, so the row is
            // 2 and the lower line becomes Hello World.
            TextCommand -> {
                updateReceivedString(mpi2001ScpiState.mpi2001Server.receiveData)
                updateSentString("")
                if (mpi2001ScpiState.mpi2001Server.receiveTokens.size >= 2) {
                    try {
                        // If the first character of token 1 is not a digit, toInt throws, and the
                        // catch below records ScpiSyntaxError.
                        val row = mpi2001ScpiState.mpi2001Server.receiveTokens[1].substring(0, 1).toInt()
                        // Without a comma, indexOf gives -1, so the substring starts at 0 and the
                        // whole line, header included, becomes the text.
                        val text = mpi2001ScpiState.mpi2001Server.receiveData.substring(mpi2001ScpiState.mpi2001Server.receiveData.indexOf(',') + 1).trim()
                        when (row) {
                            1 -> updateUpperLine(text)
                            2 -> updateLowerLine(text)
                            else -> {
                                // Rows other than 1 and 2, such as 0 or 3, leave both lines
                                // unchanged.
                                scpiSetErrorStatus(ScpiError.ScpiRangeError, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))
                            }
                        }
                    } catch (e: Exception) {
                        scpiSetErrorStatus(ScpiError.ScpiSyntaxError, mpi2001ScpiState.mpi2001Server.receiveData, e)
                    }
                } else {
                    scpiSetErrorStatus(ScpiError.ScpiMissingParameter, mpi2001ScpiState.mpi2001Server.receiveData, Exception("No Exception"))
                }
            }
        }
    }
}
