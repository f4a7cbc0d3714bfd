package de.galvefen.mpi2001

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
