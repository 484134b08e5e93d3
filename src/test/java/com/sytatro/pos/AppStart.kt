/*
 * Boots the main activity under Robolectric with native graphics on a fixed phone-sized screen. It
 * advances both the looper clock and wall time so startup delays finish, then renders the decor
 * view into a PNG and prints the texts of visible Compose semantics nodes. The order matters: the
 * screenshot and the text dump only reflect what settled during the waiting loop.
 */
package com.sytatro.pos

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the app as it runs here: MainActivity under Robolectric, the host. It launches the
 * activity, lets the UI settle, saves target/start.png and prints the texts on screen. Not a test:
 * only the README's start command runs it (-Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
class AppStart {
    @Test
    fun start() {
        // setup() drives the activity through create, start and resume, so the window is attached
        // and sized before it is drawn.
        val root = Robolectric.buildActivity(MainActivity::class.java).setup().get().window.decorView
        // About three seconds, on the clock and in real time (the app's delays wait in real time).
        repeat(30) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(100)
        }
        // Sized from the decor view's laid-out width and height; ARGB_8888 with PNG quality 100
        // keeps the picture lossless.
        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Depth-first search for the first view that is a Compose root, returning null if the tree
        // holds none.
        fun compose(v: View): RootForTest? = v as? RootForTest
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { compose(g.getChildAt(it)) } }
        // Texts of the nodes drawn inside the window (the closed drawer lies outside it).
        fun texts(n: SemanticsNode): List<String> =
            (if (n.boundsInRoot.right > 0 && n.boundsInRoot.width > 0) n.config.getOrNull(SemanticsProperties.Text).orEmpty() else emptyList())
                .map { it.text } + n.children.flatMap(::texts)
        println("Screenshot: target/start.png\nOn screen:")
        // The !! requires Compose content in the window; unmerged semantics give each node's own
        // texts rather than texts merged from its children.
        texts(compose(root)!!.semanticsOwner.unmergedRootSemanticsNode).forEach { println("  $it") }
    }
}
