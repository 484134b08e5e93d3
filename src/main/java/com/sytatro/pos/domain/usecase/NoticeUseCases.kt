package com.sytatro.pos.domain.usecase

import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.model.AppUpdateInfo
import com.sytatro.pos.domain.model.Aviso
import com.sytatro.pos.domain.model.TipoAviso
import com.sytatro.pos.domain.repository.NoticeRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Avisos informativos del sistema. Además de los avisos del repositorio,
 * se antepone uno propio: el aviso de actualización disponible.
 */
class NoticeUseCases(
    private val repository: NoticeRepository,
    private val licenseUseCases: LicenseUseCases,
) {

    /** Última versión vigente conocida. */
    private val actualizacion = MutableStateFlow<AppUpdateInfo?>(null)

    /** Versión del aviso de actualización ya vista. */
    private val versionLeida = MutableStateFlow<String?>(null)

    /**
     * Serializes overlapping sync calls so loading the seen version and refreshing from the
     * repository never interleave.
     */
    private val enCurso = Mutex()

    /** Avisos a mostrar: primero el de actualización, luego el resto. */
    fun observeAvisos(): Flow<List<Aviso>> = combine(
        repository.observeAvisos(),
        actualizacion,
        versionLeida,
    ) { otros, update, leida ->
        val primero = buildList {
            if (update != null) add(update.toAviso(leido = leida == update.latestVersion))
        }
        primero + otros
    }

    /** Conteo de no leídos, incluido el aviso de actualización si no se ha visto. */
    fun observeSinLeer(): Flow<Int> = combine(
        repository.observeSinLeer(),
        actualizacion,
        versionLeida,
    ) { locales, update, leida ->
        locales + if (update != null && update.latestVersion != leida) 1 else 0
    }

    /**
     * Sincroniza avisos y consulta si hay versión más reciente. Si aún no se
     * conoce la versión ya avisada, se carga antes del repositorio.
     */
    suspend fun sincronizar(versionInstalada: String) = enCurso.withLock {
        // Loaded only while still null, so a version already set by marcarLeidos is never
        // overwritten. Loading happens before the sync so the unread count does not briefly
        // include an update already seen.
        if (versionLeida.value == null) {
            versionLeida.compareAndSet(null, repository.versionAvisada())
        }
        repository.sincronizar()
        // On error the last known update stays in place; it is never cleared.
        when (val r = licenseUseCases.consultarActualizacion(versionInstalada)) {
            is AppResult.Success -> actualizacion.value = r.data
            is AppResult.Error -> Unit
        }
    }

    /** El usuario ya miró lo vigente: la insignia se apaga hasta la próxima versión. */
    suspend fun marcarLeidos() {
        repository.marcarTodosLeidos()
        val update = actualizacion.value
        val version = update?.latestVersion
        // Without a known version nothing is recorded, so the update notice keeps counting as
        // unread.
        if (update != null && version != null) {
            versionLeida.value = version
            // Persistido para que la versión vigente no vuelva a contar como
            // no leída en el siguiente arranque.
            repository.recordarVersionAvisada(version)
        }
    }

    /**
     * The fixed id means there is at most one update notice, whatever the version.
     */
    private fun AppUpdateInfo.toAviso(leido: Boolean): Aviso = Aviso(
        id = Aviso.ID_ACTUALIZACION,
        tipo = TipoAviso.ACTUALIZACION,
        titulo = "Versión $latestVersion disponible",
        texto = if (notes.isEmpty()) {
            "Toca para descargarla desde la página oficial."
        } else {
            // For example, notes ["A", "B"] become "• A\n• B".
            notes.joinToString("\n") { "• $it" }
        },
        version = latestVersion,
        enlace = downloadUrl,
        leido = leido,
    )
}
