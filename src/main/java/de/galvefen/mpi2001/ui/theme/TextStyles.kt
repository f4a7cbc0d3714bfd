/*
 * Holds six standalone text styles, all bold and upright, which differ only in font family, size
 * and alignment: sans-serif 20 sp for top and bottom, monospace 25 sp for upper and lower, and
 * monospace 15 sp for received and sent.
 */
package de.galvefen.mpi2001.ui.theme

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp

/**
 * The only centered style; every other one here aligns left.
 */
val topStyle = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    textAlign = TextAlign.Center,
)

val upperStyle = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontSize = 25.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    textAlign = TextAlign.Left,
)

val lowerStyle = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontSize = 25.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    textAlign = TextAlign.Left,
)

/**
 * Identical to sentStyle, just as upperStyle matches lowerStyle, yet each is a separate value, so
 * editing one leaves its twin unchanged.
 */
val receivedStyle = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    textAlign = TextAlign.Left,
)

val sentStyle = TextStyle(
    fontFamily = FontFamily.Monospace,
    fontSize = 15.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    textAlign = TextAlign.Left,
)

val bottomStyle = TextStyle(
    fontFamily = FontFamily.SansSerif,
    fontSize = 20.sp,
    fontWeight = FontWeight.Bold,
    fontStyle = FontStyle.Normal,
    textAlign = TextAlign.Left,
)
