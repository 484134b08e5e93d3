package com.sytatro.pos.ui.splash

import androidx.compose.runtime.Composable

object `ComposableSingletons$WelcomeScreenKt` {
  /**
   * Shared instance renders WelcomeScreen with a no-op onNavigate.
   */
  internal val `lambda$2083646034`: @Composable () -> Unit = {
    WelcomeScreen(onNavigate = {})
  }
}
