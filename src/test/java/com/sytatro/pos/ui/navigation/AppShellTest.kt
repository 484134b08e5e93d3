/*
 * Runs the whole app through MainActivity under Robolectric and picks the Application class per
 * test with @Config: StandInApp writes no licence, while LicensedApp and RevokedApp store one in
 * onCreate before SytaTroApplication.onCreate starts. Each test first moves the test clock past
 * the welcome screen. It then drives the screen by its visible Spanish texts through the
 * activation and licence requests the server refuses, the revoked screen, the five tabs, the cart
 * badge and the drawer screens.
 */
package com.sytatro.pos.ui.navigation

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.sytatro.pos.LicenseStandIn
import com.sytatro.pos.MainActivity
import com.sytatro.pos.SytaTroApplication
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.domain.model.LicenseState
import com.sytatro.pos.domain.model.LicenseStatus
import com.sytatro.pos.enterBehindLicenceGate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The app with the licence stand-in as its server and, in the subclasses, a licence stored before it starts. */
open class StandInApp : SytaTroApplication() {
    /**
     * Does nothing by default, so with plain StandInApp this class writes no licence and the test
     * goes from the welcome screen to activation.
     */
    open fun storeLicence() {}
    override fun onCreate() {
        // The value is discarded; the read is kept only for what accessing LicenseStandIn sets
        // off, and it comes before any licence is stored or SytaTroApplication.onCreate runs.
        LicenseStandIn.url
        // Runs ahead of super.onCreate, so the licence is already written when the application
        // starts.
        storeLicence()
        super.onCreate()
    }
}

class LicensedApp : StandInApp() {
    override fun storeLicence() = enterBehindLicenceGate(this)
}

class RevokedApp : StandInApp() {
    override fun storeLicence() = LicenseSecureStore(this).write(LicenseState(LicenseStatus.REVOKED, licenseKey = "TEST-KEY"))
}

/** The app shell through MainActivity: the start, the licence screens, and the navigation behind the gate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = StandInApp::class)
class AppShellTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    private fun text(t: String) = rule.onNodeWithText(t)
    /**
     * Requiring isSelectable keeps the match on the bottom-bar item, not on a title with the same
     * text.
     */
    private fun tab(t: String) = rule.onNode(hasText(t) and isSelectable())
    /**
     * Polls for up to 10 s; used for answers that arrive asynchronously, where an immediate assert
     * would run too early.
     */
    private fun waitFor(t: String) = rule.waitUntil(10_000) { rule.onAllNodesWithText(t).fetchSemanticsNodes().isNotEmpty() }
    /**
     * Moves the test clock 2 s forward, which the first test shows is enough for the welcome
     * screen to leave.
     */
    private fun passWelcome() = rule.mainClock.advanceTimeBy(2_000)

    @Test
    fun startShowsTheWelcomeThenActivation() {
        text("Bienvenido a tu punto de venta").assertIsDisplayed()
        passWelcome()
        text("Bienvenido a tu punto de venta").assertDoesNotExist()
        text("Activa SytaTro").assertIsDisplayed()
    }

    @Test
    fun activationRefusedByTheServerAndABlankKey() {
        passWelcome()
        text("Activar").performClick()
        text("Ingresa un código de licencia.").assertIsDisplayed()
        text("Código de licencia").performTextInput("abc-123")
        text("Activar").performClick()
        // The refusal arrives asynchronously, and afterwards the activation screen must still be
        // shown.
        waitFor("El código de licencia no existe.")
        text("Activa SytaTro").assertIsDisplayed()
    }

    @Test
    fun licenceRequestRefused() {
        passWelcome()
        text("Solicitar licencia").performClick()
        text("Nombre").performTextInput("Ana")
        text("Teléfono").performTextInput("+52 55 1234 5678")
        text("Enviar").performClick()
        waitFor("No se pudo enviar la solicitud (código 404).")
    }

    @Test
    @Config(application = RevokedApp::class)
    fun revokedLicenceShowsTheBlockedScreenAndChecksAgain() {
        passWelcome()
        text("Licencia revocada").assertIsDisplayed()
        text("Licencia guardada: TEST-KEY").assertIsDisplayed()
        text("Comprobar de nuevo").performClick()
        waitFor("El código de licencia no existe.")
        text("Ingresar otro código").performClick()
        text("Activa SytaTro").assertIsDisplayed()
    }

    @Test
    @Config(application = LicensedApp::class)
    fun bottomBarMovesBetweenTheFiveTabs() {
        passWelcome()
        tab("Inicio").assertIsSelected()
        // Ends on Inicio, so the loop also proves a return to the first tab after the other four.
        for (t in listOf("Productos", "Ventas", "Reportes", "Gastos", "Inicio")) {
            tab(t).performClick()
            tab(t).assertIsSelected()
        }
    }

    @Test
    @Config(application = LicensedApp::class)
    fun cartBadgeCountsCartUnits() {
        val app = rule.activity.application as SytaTroApplication
        // Room rejects queries on the main thread unless configured otherwise, so seeding runs on
        // Dispatchers.IO, and runBlocking finishes it before the clock moves.
        runBlocking(Dispatchers.IO) {
            AppDatabase.getInstance(app).clearAllTables()
            for ((name, units) in listOf("Arroz" to 2.0, "Frijol" to 3.0)) {
                val product = app.container.productUseCases.addProduct("", name, 10.0, 20.0) as AppResult.Success
                // 2.0 units of Arroz plus 3.0 of Frijol give the 5 the badge must show.
                app.container.cartRepository.setQuantity(product.data.id, units)
            }
        }
        passWelcome()
        // The bar's badge has no semantics of its own (the item's label stands for it): the same
        // count shows on the sales screen's cart icon.
        tab("Ventas").performClick()
        rule.onNodeWithContentDescription("Carrito").assert(hasText("5"))
    }

    @Test
    @Config(application = LicensedApp::class)
    fun drawerOpensOrdersBackupReferralsAndSettings() {
        passWelcome()
        // Each pair is a drawer entry's label and the title of the screen it opens; only referrals
        // differs, opening Referidos.
        for ((item, title) in listOf(
            "Historial de órdenes" to "Historial de órdenes",
            "Copia de seguridad" to "Copia de seguridad",
            "Programa de referidos" to "Referidos",
            "Configuración" to "Configuración",
        )) {
            rule.onNodeWithContentDescription("Menú").performClick()
            rule.onNode(hasText(item) and hasClickAction()).performClick()
            // The title is a non-clickable node with that text; onFirst tolerates several of them.
            rule.onAllNodes(hasText(title) and !hasClickAction()).onFirst().assertIsDisplayed()
            rule.onNodeWithContentDescription("Volver").performClick()
        }
        tab("Inicio").assertIsSelected()
    }
}
