package de.galvefen.mpi2001

import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import de.galvefen.mpi2001.ui.theme.MPI2001Theme

class MainActivity : ComponentActivity() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
		if (Mpi2001Globals.debugLevel >= 1) {
							Log.d(Mpi2001Globals.TAG, "MainActivity.onCreate() started.")}
        // This is called before setContent so the window draws behind the system bars; the
        // scaffold padding compensates.
        enableEdgeToEdge()
        // This keeps the display on while this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // This overwrites the default serialNumber with the ANDROID_ID string.
        Mpi2001Globals.serialNumber = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        setContent {
            MPI2001Theme {ComposableSingletonsMainActivity.mainScaffold()}

		}


        Log.d(Mpi2001Globals.TAG, "onCreate() ended.")
    }
}
