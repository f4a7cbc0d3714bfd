/*
 * Starts the app's single screen and defines the composables that draw it. onCreate turns on
 * edge-to-edge drawing, keeps the display awake, stores the device's ANDROID_ID in the shared
 * globals and installs the themed main scaffold. The stateful MainUi and MainFloatingActionButton
 * each read the view model's uiState and turn taps into Mpi2001UiAction values. The stateless
 * MainUi only receives plain values and a callback and passes them down to small text, icon and
 * button composables that share one border, clip and background pattern.
 */
package de.galvefen.mpi2001

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import de.galvefen.mpi2001.ui.theme.MPI2001Theme
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.SmallFloatingActionButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import de.galvefen.mpi2001.ui.theme.boxBorder
import de.galvefen.mpi2001.ui.theme.boxRoundedCorners
import de.galvefen.mpi2001.ui.theme.buttonPadding
import de.galvefen.mpi2001.ui.theme.clipRoundedCorners
import de.galvefen.mpi2001.ui.theme.columnVerticalSpace
import de.galvefen.mpi2001.ui.theme.iconPadding
import de.galvefen.mpi2001.ui.theme.iconScale
import de.galvefen.mpi2001.ui.theme.lowerStyle
import de.galvefen.mpi2001.ui.theme.receivedStyle
import de.galvefen.mpi2001.ui.theme.receivedWidth
import de.galvefen.mpi2001.ui.theme.rowPadding
import de.galvefen.mpi2001.ui.theme.sentStyle
import de.galvefen.mpi2001.ui.theme.sentWidth
import de.galvefen.mpi2001.ui.theme.bottomStyle
import de.galvefen.mpi2001.ui.theme.SiglentBlue
import de.galvefen.mpi2001.ui.theme.textPadding
import de.galvefen.mpi2001.ui.theme.topStyle
import de.galvefen.mpi2001.ui.theme.upperStyle
import de.galvefen.mpi2001.R

class MainActivity : ComponentActivity() {


    /**
     * The serial number is written to the global before setContent, so it is already set when the
     * first composition runs. FLAG_KEEP_SCREEN_ON applies only while this window is visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
		if (Mpi2001Globals.debugLevel >= 1) {
							Log.d(Mpi2001Globals.TAG, "MainActivity.onCreate() started.")}
        enableEdgeToEdge()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // ANDROID_ID is a hex string that Android fixes per device, user and app signing key. It
        // stays the same across restarts of this app.
        Mpi2001Globals.serialNumber = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        setContent {
            // The theme has to wrap the scaffold so that every MaterialTheme.colorScheme lookup
            // below gets the app's colours.
            MPI2001Theme {ComposableSingletonsMainActivity.mainScaffold()}

		}


        Log.d(Mpi2001Globals.TAG, "onCreate() ended.")
    }
}

/**
 * Draws everything from its parameters and holds no state, so the same layout serves the live
 * screen and the fixed sample screen. From top to bottom it shows three text lines, a row with the
 * LED icon, buzzer icon and user button, a flexible gap, then the received text, the sent text and
 * the bottom line.
 */
@Composable
fun MainUi(modifier: Modifier = Modifier, topLine: String,
           upperLine: String,  lowerLine: String,
           ledStatus: Boolean, buzzerStatus: Boolean,
           buttonStatus: Boolean, onUserButtonPressed: () -> Unit,
           receivedString: String,  sentString: String,
           bottomLine: String,
  ) {
 Column(
    modifier = modifier,
    verticalArrangement = Arrangement.spacedBy(columnVerticalSpace)
  ) {
    TopText(topLine)
    UpperTextLine(upperLine)
    LowerTextLine(lowerLine)

    // Modifier order matters here. The border is drawn on the outer bounds, padding then insets
    // the content, and only after that are clip and background applied. The filled rounded area
    // therefore sits inside the border instead of painting over it. The text boxes below use the
    // same chain.
    Row(modifier = Modifier
      .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
      .fillMaxWidth()
      .padding(rowPadding)
      .clip(RoundedCornerShape(clipRoundedCorners))
      .background(MaterialTheme.colorScheme.secondary),
         horizontalArrangement = Arrangement.SpaceBetween,
         verticalAlignment = Alignment.CenterVertically
       )
    {
     // The four equal weights share all the leftover width, so the three items end up evenly
     // spaced and SpaceBetween has no free space left to distribute.
     Spacer(Modifier.weight(0.25f))
     LedIcon(ledStatus)
     Spacer(Modifier.weight(0.25f))
     BuzzerIcon(buzzerStatus)
     Spacer(Modifier.weight(0.25f))
     // The wrapper logs before and after the caller's callback, but only when debugLevel is 4 or
     // higher, because the test is strictly greater than 3.
     UserButton(buttonStatus, onPressed = {
      if (Mpi2001Globals.debugLevel > 3)
       Log.d(Mpi2001Globals.TAG, "UserButton.onPressed() started.")
      onUserButtonPressed()
      if (Mpi2001Globals.debugLevel > 3)
       Log.d(Mpi2001Globals.TAG, "UserButton.onPressed() ended.")
     })
     Spacer(Modifier.weight(0.25f))
    }

    // In a column with bounded height this spacer takes all the leftover height, which pins the
    // received, sent and bottom lines to the bottom edge.
    Spacer(Modifier.weight(1f))
    ReceivedText(receivedString)
    SentText(sentString)
    BottomText(bottomLine)
  }
}

/**
 * viewModel() returns the instance scoped to the hosting activity, so this screen and
 * MainFloatingActionButton share one view model. collectAsStateWithLifecycle collects only while
 * the lifecycle is at least STARTED. The received and sent strings are trimmed before display, so
 * "*IDN?\n" is shown as "*IDN?".
 */
@Composable
fun MainUi(modifier: Modifier = Modifier) {
  val model: Mpi2001ViewModel = viewModel()
  val uiState by model.uiState.collectAsStateWithLifecycle()
  MainUi(modifier, uiState.topLine, uiState.upperLine, uiState.lowerLine,
         uiState.ledStatus, uiState.buzzerStatus, uiState.buttonStatus,{
     model.onAction(Mpi2001UiAction.OnButtonPressed)
   }, uiState.receivedString.trim(), uiState.sentString.trim(), uiState.bottomLine)
}

/**
 * Uses the primary colour for the fill and onPrimary for the text, so this line stands out against
 * the secondary-coloured lines under it.
 */
@Composable
fun TopText(state: String) {
  Text( modifier = Modifier
    .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
    .fillMaxWidth()
    .padding(textPadding)
    .clip(RoundedCornerShape(clipRoundedCorners))
    .background(MaterialTheme.colorScheme.primary),
    text = state,
    color = MaterialTheme.colorScheme.onPrimary,
    style = topStyle
  )
}

/**
 * UpperTextLine and LowerTextLine match except for their text style.
 */
@Composable
fun UpperTextLine(state: String) {
  Text(modifier = Modifier
    .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
    .fillMaxWidth()
    .padding(textPadding)
    .clip(RoundedCornerShape(clipRoundedCorners))
    .background(MaterialTheme.colorScheme.secondary),
    text = state,
    color = MaterialTheme.colorScheme.onSecondary,
    style = upperStyle
  )
}

@Composable
fun LowerTextLine(state: String) {
  Text(modifier = Modifier
    .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
    .fillMaxWidth()
    .padding(textPadding)
    .clip(RoundedCornerShape(clipRoundedCorners))
    .background(MaterialTheme.colorScheme.secondary),
    text = state,
    color = MaterialTheme.colorScheme.onSecondary,
    style = lowerStyle
  )
}

/**
 * True shows a red alarm icon and false a check icon in the app's blue; both get the same padding
 * and scale, so switching between them does not shift the row.
 */
@Composable
fun LedIcon(state: Boolean) {
  if (state)
    // scale(iconScale) enlarges only the drawing, not the measured size, so the icon spills into
    // its padding rather than widening the row.
    Icon(painterResource(R.drawable.outline_circle_notifications_24),
         contentDescription = "Status Alarm",
         modifier = Modifier.padding(iconPadding).scale(iconScale), tint = Color.Red
    )
  else
    Icon(painterResource(R.drawable.outline_check_circle_24),
         contentDescription = "Status OK",
         modifier = Modifier.padding(iconPadding).scale(iconScale), tint = SiglentBlue
    )
}

/**
 * Follows the same true-alarm, false-OK pattern as LedIcon, with detector icons in place of
 * circles.
 */
@Composable
fun BuzzerIcon(state: Boolean) {
  if (state)
    Icon(painterResource(R.drawable.outline_detector_alarm_24),
         contentDescription = "Status Alarm",
         modifier = Modifier.padding(iconPadding).scale(iconScale), tint = Color.Red
    )
  else
    Icon(painterResource(R.drawable.outline_detector_status_24),
         contentDescription = "Status OK",
         modifier = Modifier.padding(iconPadding).scale(iconScale), tint = SiglentBlue
    )
}

/**
 * state only changes the container colour, primaryContainer when true and white when false. The
 * press callback is forwarded unchanged, whatever the state.
 */
@Composable
fun UserButton(state: Boolean, onPressed: () -> Unit) {
  val colours = if (state) ButtonDefaults.buttonColors(
    containerColor = MaterialTheme.colorScheme.primaryContainer) else
    ButtonDefaults.buttonColors(
    containerColor = Color.White)

  OutlinedButton( onClick = { onPressed() },
                  modifier = Modifier.padding(buttonPadding),
                  colors = colours,

    content = ComposableSingletonsMainActivity.userButtonContent
  )
}

/**
 * The label has a fixed width and the value is placed after it. Row gives the value only the width
 * that is left, so long received text wraps there instead of pushing the label aside.
 */
@Composable
fun ReceivedText(state: String) {
  Row ( modifier = Modifier
    .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
    .fillMaxWidth()
    .padding(textPadding)
    .clip(RoundedCornerShape(clipRoundedCorners))
    .background(MaterialTheme.colorScheme.secondary),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(modifier = Modifier.width(receivedWidth),
         text = "Received:",
         color = MaterialTheme.colorScheme.onSecondary,
         style = receivedStyle
    )
    Text(modifier = Modifier.fillMaxWidth(),
      text = state,
      color = MaterialTheme.colorScheme.onSecondary,
      style = receivedStyle
    )
  }
}

/**
 * Uses the same layout as ReceivedText, with the sent label, width and style.
 */
@Composable
fun SentText(state: String) {
  Row ( modifier = Modifier
    .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
    .fillMaxWidth()
    .padding(textPadding)
    .clip(RoundedCornerShape(clipRoundedCorners))
    .background(MaterialTheme.colorScheme.secondary),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically
  ) {
    Text(modifier = Modifier.width(sentWidth),
      text = "Sent:",
      color = MaterialTheme.colorScheme.onSecondary,
      style = sentStyle
    )
    Text(modifier = Modifier.fillMaxWidth(),
      text = state,
      color = MaterialTheme.colorScheme.onSecondary,
      style = sentStyle
    )
  }
}

/**
 * Matches TopText in colours, so primary-coloured lines frame the screen at the top and the
 * bottom.
 */
@Composable
fun BottomText(state: String) {
  Text(modifier = Modifier
    .border(boxBorder, MaterialTheme.colorScheme.primary, RoundedCornerShape(boxRoundedCorners))
    .fillMaxWidth()
    .padding(textPadding)
    .clip(RoundedCornerShape(clipRoundedCorners))
    .background(MaterialTheme.colorScheme.primary),
    text = state,
    color = MaterialTheme.colorScheme.onPrimary,
    style = bottomStyle
  )
}

/**
 * muteStatus selects both the container colour and the icon, primaryContainer with the mute icon
 * when true and white with the enabled icon when false. A tap sends OnMutePressed and does not
 * change anything locally, so the look changes only once the view model emits a new uiState. The
 * click is logged at debugLevel 3 and above.
 */
@Composable
fun MainFloatingActionButton() {
  val model: Mpi2001ViewModel = viewModel()
  val uiState by model.uiState.collectAsStateWithLifecycle()
  val buttonColour = if (uiState.muteStatus)
    MaterialTheme.colorScheme.primaryContainer
  else
    Color.White
  SmallFloatingActionButton(
    onClick = {
      if (Mpi2001Globals.debugLevel > 2)
        Log.d(Mpi2001Globals.TAG, "FloatingActionButton.onClick() started.")
      model.onAction(Mpi2001UiAction.OnMutePressed)
      if (Mpi2001Globals.debugLevel > 2)
        Log.d(Mpi2001Globals.TAG, "FloatingActionButton.onClick() ended.")
    },
    containerColor = buttonColour,
    contentColor = MaterialTheme.colorScheme.onPrimaryContainer,
  ) {
    val mutePainter = if (uiState.muteStatus)
      painterResource(R.drawable.outline_detector_mute_24)
    else
      painterResource(R.drawable.outline_detector_enabled_24)

    Icon(mutePainter,
      contentDescription = "Mute Alarm",
      modifier = Modifier.scale(1.0f)
    )
  }
}

/**
 * Renders the stateful overload, so the preview's content depends on what viewModel() supplies in
 * the preview environment.
 */
@Preview(showBackground = true) // Theming is handled within here.
@Composable
fun MainUiPreview() {
  MPI2001Theme {
    MainUi()
  }
}
