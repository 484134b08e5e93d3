package com.sytatro.pos.ui.notices

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.BuildConfig
import com.sytatro.pos.domain.model.Aviso
import com.sytatro.pos.domain.usecase.NoticeUseCases
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Al abrir la pestaña de avisos:
 *  1. Se leen los avisos locales para saber cuáles están marcados como
 *     no leídos.
 *  2. Se marcan todos los locales como leídos.
 *  3. Se sincronizan y se vuelven a marcar todos como leídos.
 *
 * El marcado visual de "nuevo" (NUEVO) usa el snapshot del paso 1, fijo
 * durante toda la sesión en esta pestaña.
 */
class AvisosViewModel(
    private val noticeUseCases: NoticeUseCases,
) : ViewModel() {

    /**
     * Keeps the upstream for 5 seconds after the last collector leaves, so brief rotations reuse
     * it.
     */
    val avisos: StateFlow<List<Aviso>> = noticeUseCases.observeAvisos()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** IDs de avisos que estaban marcados como no leídos al entrar a la pestaña. */
    private val _nuevos = MutableStateFlow<Set<String>>(emptySet())
    val nuevos: StateFlow<Set<String>> = _nuevos.asStateFlow()

    private val _sincronizando = MutableStateFlow(false)
    val sincronizando: StateFlow<Boolean> = _sincronizando.asStateFlow()

    init {
        viewModelScope.launch {
            // 1. Snapshot de lo ya local, ANTES de marcar nada como leído.
            val yaLocales = noticeUseCases.observeAvisos().first()
            // Holds only unread ids and is set once, so badges survive the marking that follows.
            _nuevos.value = yaLocales.filter { !it.leido }.map { it.id }.toSet()

            // 2. Marcar todo como leído, antes de sincronizar.
            noticeUseCases.marcarLeidos()

            // 3. Sincronizar.
            _sincronizando.value = true
            // Notices arriving in this sync are absent from the snapshot, so they never show
            // NUEVO.
            noticeUseCases.sincronizar(versionInstalada = BuildConfig.VERSION_NAME)
            // Los avisos que llegaron con esta sync también se marcan como leídos.
            noticeUseCases.marcarLeidos()
            // If sincronizar throws, this line is skipped and sincronizando stays true.
            _sincronizando.value = false
        }
    }
}
