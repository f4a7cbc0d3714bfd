/*
 * Builds the app's Material 3 theme: it picks one of two fixed color schemes by dark mode, can
 * swap in the system's dynamic scheme instead, and passes the result with Typography to
 * MaterialTheme. Both fixed schemes share the blue accent as primary and the same yellow
 * secondary.
 */
package de.galvefen.mpi2001.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.dynamicDarkColorScheme
import androidx.compose.material3.dynamicLightColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext

/**
 * Dark variant: gray containers and surfaces with tan text on them.
 */
private val DarkColorScheme = darkColorScheme(
    primary              = SiglentBlue,
    onPrimary            = Color.Black,
    primaryContainer     = Color.DarkGray,
    onPrimaryContainer   = Color(0xFFAF9F84),
    tertiary             = Color.White,
    onTertiary           = Color.Black,
    secondary            = Color(0xFFF5D268),
    onSecondary          = Color.Black,
    background           = Color.DarkGray,
    onBackground         = Color(0xFFAF9F84),
    surface              = Color.DarkGray,
    onSurface            = Color(0xFFAF9F84),
)

private val LightColorScheme = lightColorScheme(
    primary              = SiglentBlue,
    onPrimary            = Color.White,
    primaryContainer     = Color(0xFFC0C0C0),
    onPrimaryContainer   = Color.Black,
    tertiary             = Color.White,
    onTertiary           = Color.Black,
    secondary            = Color(0xFFF5D268),
    onSecondary          = Color.Black,
    background           = Color(0xFFAF9F84),
    onBackground         = Color.White,
    surface              = Color(0xFFFFFBFE),
    onSurface            = Color.Black,
)

/**
 * darkTheme defaults to the system setting, and dynamicColor defaults to false, so the fixed
 * schemes apply unless a caller opts in.
 */
@Composable
fun MPI2001Theme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    // Dynamic color is available on Android 12+
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    var usedColorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    if (dynamicColor) {
        // The context is read only when dynamic color is requested, since the dynamic schemes are
        // derived from it.
        val context = LocalContext.current
        usedColorScheme = if (darkTheme) dynamicDarkColorScheme(context) else dynamicLightColorScheme(context)
    }
    // Everything in content reads its colors and typography from this MaterialTheme.
    MaterialTheme(
        colorScheme = usedColorScheme,
        typography = Typography,
        content = content
    )
}
