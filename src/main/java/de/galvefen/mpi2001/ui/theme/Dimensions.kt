package de.galvefen.mpi2001.ui.theme

import androidx.compose.ui.unit.dp

const val iconScale = 2.0f            // overall icon scaling factor
const val navigationIconScale = 1.0f  // navigation icons
val boxBorder = 1.dp            // dp of a box border
val boxRoundedCorners = 5.dp    // dp of still visible round corners
/**
 * 4 dp equals boxRoundedCorners less boxBorder (5 - 1); change them together.
 */
val clipRoundedCorners = 4.dp   // dp of rounded corners that will be clipped
val columnVerticalSpace = 5.dp  // vertical space between columns
val textPadding = 3.dp          // padding for text
val rowPadding = 3.dp           // padding inside a row
val iconPadding = 5.dp          // padding of icons
val buttonPadding = 2.dp        // padding of buttons
val receivedWidth = 110.dp      // width of the "Received" area
val sentWidth = 110.dp          // width of the "Sent" area
