package de.galvefen.mpi2001.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Primary of both fixed schemes; dynamic color replaces it.
 */
val SiglentBlue = Color(0xFF0088FF)          // a light blue that is used as the accent color
