/*
 * Shows the user's referral code and referral earnings from the single state flow of
 * ReferralViewModel. It offers a retry that calls load again while an error message is set. The
 * loading bar, the code block and the error block each appear only when their own field allows it,
 * so they can show together. The totals card is always drawn with whatever the state holds.
 */
package com.sytatro.pos.ui.referral

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.ui.components.SytaTroSecondaryButton
import com.sytatro.pos.ui.components.SytaTroTopBar

/** Programa de referidos: el código propio y lo ganado con él. */
@Composable
fun ReferralScreen(
    viewModel: ReferralViewModel,
    onBack: () -> Unit,
) {
    val state by viewModel.state.collectAsStateWithLifecycle()
    Scaffold(topBar = { SytaTroTopBar("Referidos", onBack) }) { padding ->
        Column(
            modifier = Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The bar is drawn above the rest, and the other blocks still render while loading.
            if (state.isLoading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            // The code and reward text appear only for a non-null referralCode. The reward line
            // joins the formatted amount with state.currency, for example the amount followed by a
            // currency code.
            state.referralCode?.let { code ->
                Text("Tu código de referido", style = MaterialTheme.typography.titleMedium)
                Text(code, style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold)
                Text(
                    "Comparte tu código: ganas ${Formatters.formatMoney(state.rewardPerReferral)} ${state.currency} por cada negocio que active su licencia con él.",
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
            // Retry passes viewModel::load as a reference; the message stays until the state
            // clears errorMessage.
            state.errorMessage?.let {
                Text(it, color = MaterialTheme.colorScheme.error)
                SytaTroSecondaryButton(text = "Reintentar", onClick = viewModel::load)
            }
            // Drawn regardless of loading, code or error, so the figures shown are whatever the
            // current state holds.
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The count is shown as a plain integer string, while the three amounts below
                    // go through formatMoney and get the currency appended.
                    Dato("Referidos", state.totalReferrals.toString())
                    Dato("Ganado en total", "${Formatters.formatMoney(state.totalEarned)} ${state.currency}")
                    Dato("Pendiente de pago", "${Formatters.formatMoney(state.pending)} ${state.currency}")
                    Dato("Pagado", "${Formatters.formatMoney(state.paid)} ${state.currency}")
                }
            }
        }
    }
}

/**
 * A label at the left and a bold value pushed to the right edge by SpaceBetween, used for each
 * line of the totals card.
 */
@Composable
private fun Dato(label: String, value: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, style = MaterialTheme.typography.bodyMedium)
        Text(value, fontWeight = FontWeight.Bold)
    }
}
