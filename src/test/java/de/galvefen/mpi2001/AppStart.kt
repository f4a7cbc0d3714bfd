package de.galvefen.mpi2001

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric, its host here (README: mvn test -Dtest=AppStart -Dseconds=N).
 * It launches MainActivity with an ANDROID_ID set and runs the main looper in step with real time
 * for the given seconds, so that any SCPI client can talk to 127.0.0.1:5025 meanwhile; about once
 * a second it draws the screen into target/screen.png. The test command's class names skip it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp")
class AppStart {
    @Test
    fun run() {
        setAndroidId()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = File("target/screen.png")
        val end = System.currentTimeMillis() + (System.getProperty("seconds") ?: "60").toLong() * 1000
        println("MPI2001 runs until ${java.util.Date(end)}; screen: ${screen.absolutePath}")
        while (System.currentTimeMillis() < end) {
            val view = activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            screen.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            repeat(100) { runFor(10) }
        }
    }
}
