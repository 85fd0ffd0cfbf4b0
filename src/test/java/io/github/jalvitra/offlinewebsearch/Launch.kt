/*
 * Starts MainActivity under Robolectric with native graphics on a 411 by 891 dp screen, waits
 * until Compose is idle, and saves a PNG of what is shown. The activity's decor view is drawn to a
 * bitmap first. Any other visible root view, such as a dialog window, is then drawn centred on
 * top, after the dim its window asks for. Root views are found through the platform's window
 * manager global by reflection.
 */
package io.github.jalvitra.offlinewebsearch

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app: MainActivity under Robolectric, its host here. Writes what it shows to
 * target/screenshots/app.png. Not part of the test suite; run it with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class Launch {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForIdle()
            scenario.onActivity { activity ->
                val main = activity.window.decorView
                // The bitmap takes the decor view's size in pixels, after layout has finished
                // during the idle wait.
                val bitmap = Bitmap.createBitmap(main.width, main.height, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                main.draw(canvas)
                // A dialog has a window of its own: it is drawn centred over the dimmed activity.
                val global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null)
                @Suppress("UNCHECKED_CAST")
                val roots = global.javaClass.getDeclaredField("mViews").apply { isAccessible = true }.get(global) as List<View>
                for (view in roots.filter { it !== main && it.isShown }) {
                    val params = view.layoutParams as? WindowManager.LayoutParams
                    // For a dim-behind window the whole canvas is filled with black at dimAmount
                    // times 255 alpha; a dimAmount of 0.6, for example, gives alpha 153.
                    if (params != null && params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND != 0) {
                        canvas.drawColor(Color.argb((params.dimAmount * 255).toInt(), 0, 0, 0))
                    }
                    // save and restore keep each window's translation from shifting the next one.
                    canvas.save()
                    // Centres the window: for a view 200 px narrower than the activity, the x
                    // offset is 100.
                    canvas.translate((main.width - view.width) / 2f, (main.height - view.height) / 2f)
                    view.draw(canvas)
                    canvas.restore()
                }
                // Resolved against the working directory the tests run in.
                val file = File("target/screenshots/app.png").absoluteFile
                file.parentFile?.mkdirs()
                file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                println("Screenshot: $file")
            }
        }
    }
}
