/*
 * Command-line probe. main puts the activity class name in a system property and runs the single
 * JUnit method ActivityProbe.show through JUnitCore, because Robolectric only builds its Android
 * environment inside its test runner. show reads the name back, binds TappyService and sets up the
 * activity. It then walks every window root to print visible texts and, when show.png is set,
 * paints the roots into one PNG. The process exits with 0 only when that one test passed.
 */
package com.calremex.tools

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import java.io.File
import kotlin.system.exitProcess
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.Request
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.calremex.experiments.rancheria.business.TappyService
import org.robolectric.Shadows.shadowOf

/**
 * Not part of the suite (no *Test name): starts an activity under Robolectric and prints the
 * visible texts of every window; -Dshow.png=FILE also draws the windows into a PNG. It does the
 * host's part that Robolectric lacks: bindService reaches the app's own TappyService.
 *   java -cp <test class path> com.calremex.tools.ShowActivity <activity class>
 */
object ShowActivity {
    @JvmStatic
    fun main(args: Array<String>) {
        // With no argument, the app's MainActivity is shown.
        System.setProperty("show.activity", args.getOrElse(0) { "com.calremex.experiments.rancheria.ui.activities.MainActivity" })
        // The test method takes no arguments, so the class name reaches it only through the
        // property set above.
        val result = JUnitCore().run(Request.method(ActivityProbe::class.java, "show"))
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}

@RunWith(RobolectricTestRunner::class)
class ActivityProbe {
    @Test
    fun show() {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(System.getProperty("show.activity")) as Class<out Activity>
        val app = RuntimeEnvironment.getApplication()
        val service = Robolectric.buildService(TappyService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
            Intent(app, TappyService::class.java), ComponentName(app, TappyService::class.java), service.onBind(null))
        Robolectric.buildActivity(cls).setup()
        // Runs what setup posted to the main looper, such as dialogs shown after resume, before
        // any window is read.
        shadowOf(Looper.getMainLooper()).idle()
        val wm = WindowManagerGlobal.getInstance()
        // Each root, the activity's and any dialog's, is paired with its window name for the
        // printout.
        val roots = wm.viewRootNames.map { it to wm.getRootView(it) }
        for ((name, root) in roots) {
            println("== window $name")
            dump(root, "  ")
        }
        System.getProperty("show.png")?.let { png(roots.map { it.second }, File(it)) }
    }

    private fun dump(v: View, indent: String) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!v.isShown) return
        // getHint is found by reflection, so any view that has such a method shows its hint. A
        // view without it, or whose call fails, gives null.
        val hint = runCatching { v.javaClass.getMethod("getHint").invoke(v) as CharSequence? }.getOrNull()
        val text = (v as? TextView)?.text
        // A view is printed only when it has text or a hint, but its children are visited either
        // way.
        if (!text.isNullOrEmpty() || !hint.isNullOrEmpty())
            println("$indent${v.javaClass.simpleName}: ${text ?: ""}${if (hint.isNullOrEmpty()) "" else "  [hint: $hint]"}")
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), "$indent  ")
    }

    private fun png(roots: List<View>, out: File) {
        // The canvas is as large as the largest root in each direction; a 1080x1920 activity and a
        // 900x600 dialog give 1080x1920. maxOf throws if there are no roots.
        val w = roots.maxOf { it.width }
        val h = roots.maxOf { it.height }
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        canvas.drawColor(Color.WHITE)
        // Each offset is half the size difference: a 900x600 dialog on a 1080x1920 canvas is drawn
        // at (90, 660), and the full-size activity at (0, 0).
        for (root in roots.sortedByDescending { it.width * it.height }) { // activity first, dialogs on top
            // the activity window fills the screen; dialogs are drawn centred on it
            canvas.save(); canvas.translate((w - root.width) / 2f, (h - root.height) / 2f); root.draw(canvas); canvas.restore()
        }
        out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("wrote ${out.absolutePath} (${w}x$h)")
    }
}
