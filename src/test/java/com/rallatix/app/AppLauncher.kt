/*
 * Starts the app as a user would, with Robolectric as its Android host: builds and resumes
 * MainActivity, lets its main looper run for "rallatix.seconds" (default 5), saves a PNG of the
 * screen to "rallatix.screenshot" and prints where it is. Run it with the README's start command.
 */
package com.rallatix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp-xhdpi")
class AppLauncher {
    @Test
    fun launch() {
        MediaStoreStandIn.register()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        repeat(System.getProperty("rallatix.seconds", "5").toInt() * 10) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("rallatix.screenshot", "target/screen.png")).absoluteFile
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot of the app: $file")
    }
}
