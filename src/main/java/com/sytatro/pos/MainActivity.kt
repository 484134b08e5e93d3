package com.sytatro.pos

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import com.sytatro.pos.core.di.LocalAppContainer
import com.sytatro.pos.ui.navigation.SytaTroNavGraph
import com.sytatro.pos.ui.theme.SytaTroTheme

/**
 * Single-activity entry point. Enables edge-to-edge, hosts the Compose navigation
 * graph, and makes the [AppContainer] available to the UI tree.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        // Disable the system scrim behind the navigation bar; the content handles insets itself.
        window.isNavigationBarContrastEnforced = false
        // The cast throws if the manifest names another Application class. Application.onCreate
        // runs before any activity, so the lateinit container is already set here.
        val container = (application as SytaTroApplication).container
        setContent {
            // Every composable under this provider can read the container; reading
            // LocalAppContainer outside it throws.
            CompositionLocalProvider(LocalAppContainer provides container) {
                SytaTroTheme {
                    Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.background) {
                        SytaTroNavGraph()
                    }
                }
            }
        }
    }
}
