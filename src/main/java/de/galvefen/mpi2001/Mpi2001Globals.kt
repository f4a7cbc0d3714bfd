package de.galvefen.mpi2001

object Mpi2001Globals {
	
	const val APPNAME ="MPI2001"
	const val APPVERSION = "1.0"
	const val APPAUTHOR = "Jane Doe"
	const val APPYEAR = "2026"
	/**
	 * Every Log call in the app uses this tag.
	 */
	const val TAG =APPNAME

	/**
	 * 0 = No debug output at all.
	 * 1 = Debug output on log level "debug".
	 * 2 = Ditto plus debug output on log level "verbose".
	 * 3 = Ditto plus debug output on log level "debug"
	 *             for all Java/Kotlin routine start/exits for
	 *             entry level major functions and all UI events.
	 */
	var debugLevel: Int = 1

	/**
	 * This default stays in place until MainActivity.onCreate stores the ANDROID_ID here.
	 */
	var serialNumber = "<unknown serial number>"

}
