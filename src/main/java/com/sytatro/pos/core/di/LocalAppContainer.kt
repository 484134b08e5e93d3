@file:JvmName("AppContainerKt")

package com.sytatro.pos.core.di

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

/**
 * CompositionLocal for [AppContainer]. Provided once at the root from [com.sytatro.pos.MainActivity].
 */
val LocalAppContainer: ProvidableCompositionLocal<AppContainer> = staticCompositionLocalOf<AppContainer> {
    // Fails fast instead of handing out a default. Static suits a value that is provided once and
    // never replaced.
    error("AppContainer not provided — wrap the app in CompositionLocalProvider(LocalAppContainer provides ...)")
}
