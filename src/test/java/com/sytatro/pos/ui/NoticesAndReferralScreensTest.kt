/*
 * Renders AvisosScreen and ReferralScreen with their view models over an AppContainer.
 * LicenseStandIn.url is read before each test, so containers built afterwards reach the licence
 * server. The notices test syncs first and expects opening the screen to mark everything read. The
 * referral test uses a container with no licence and expects the error state with a retry action.
 */
package com.sytatro.pos.ui

import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.sytatro.pos.LicenseStandIn
import com.sytatro.pos.appContext
import com.sytatro.pos.core.di.AppContainer
import com.sytatro.pos.licensedContainer
import com.sytatro.pos.ui.notices.AvisosScreen
import com.sytatro.pos.ui.notices.AvisosViewModel
import com.sytatro.pos.ui.referral.ReferralScreen
import com.sytatro.pos.ui.referral.ReferralViewModel
import com.sytatro.pos.ui.theme.SytaTroTheme
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NoticesAndReferralScreensTest {
    @get:Rule val compose = createAndroidComposeRule<ComponentActivity>()

    @Before fun standIn() {
        LicenseStandIn.url
    }

    @Test fun noticesSyncedFromTheStandInShowNuevoThenAreRead() {
        val container = licensedContainer()
        // The app's background sync brings them in before the tab is opened.
        runBlocking { container.noticeUseCases.sincronizar("2.10") }
        compose.setContent { SytaTroTheme { AvisosScreen(AvisosViewModel(container.noticeUseCases)) {} } }
        // The update notice and the two the stand-in serves were unread when the tab opened.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("NUEVO").fetchSemanticsNodes().size == 3 }
        listOf("Versión 2.11 disponible", "Ticket corregido", "Bienvenido a SytaTro").forEach { compose.onNodeWithText(it).assertExists() }
        // The screen marks the notices read after showing them, so the unread count is polled
        // until it reaches zero.
        compose.waitUntil(5_000) { runBlocking { container.noticeUseCases.observeSinLeer().first() } == 0 }
    }

    @Test fun referralScreenWithoutALicenceSaysSo() {
        // A plain AppContainer(appContext) holds no licence, unlike licensedContainer().
        compose.setContent { SytaTroTheme { ReferralScreen(ReferralViewModel(AppContainer(appContext).licenseUseCases)) {} } }
        compose.waitUntil(5_000) {
            compose.onAllNodes(hasText("Activa una licencia para ver tu programa de referidos.")).fetchSemanticsNodes().isNotEmpty()
        }
        // The error comes with a Reintentar button.
        compose.onNodeWithText("Reintentar").assertExists()
    }
}
