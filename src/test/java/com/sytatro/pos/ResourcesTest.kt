/*
 * Checks under Robolectric, with a plain Application rather than the app's own, that resource ids
 * compiled into R resolve to the expected string value and full style name.
 */
package com.sytatro.pos

import androidx.test.core.app.ApplicationProvider
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ResourcesTest {
    @Test
    fun shippedRIdsResolveInTheResourcesApk() {
        val res = ApplicationProvider.getApplicationContext<Context>().resources
        assertEquals("SytaTro POS", res.getString(R.string.app_name))
        // getResourceName returns package:type/entry, so the underscore in the R field maps back
        // to the dotted style name.
        assertEquals("com.sytatro.pos:style/Theme.SytaTro", res.getResourceName(R.style.Theme_SytaTro))
    }
}
