package com.sytatro.pos.data.repository

import android.content.Context
import android.content.SharedPreferences

import com.sytatro.pos.data.local.dao.NoticeDao
import com.sytatro.pos.data.local.entity.NoticeEntity
import com.sytatro.pos.data.remote.LicenseApi
import com.sytatro.pos.data.remote.dto.NoticesResponseDto
import com.sytatro.pos.domain.model.Aviso
import com.sytatro.pos.domain.model.TipoAviso
import com.sytatro.pos.domain.repository.NoticeRepository

import java.time.Instant
import java.time.format.DateTimeParseException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json

/**
 * Implementación del [NoticeRepository]: la caché local ([NoticeDao]) más la
 * sincronización contra [LicenseApi.appNotices].
 *
 * La respuesta se lee como body crudo y se decodifica a mano con
 * kotlinx-serialization, de modo que un body vacío o un JSON inesperado no
 * lanzan excepción.
 *
 * La versión ya avisada se guarda en SharedPreferences propias de avisos
 * (`sytatro_avisos`).
 */
class NoticeRepositoryImpl(
    private val api: LicenseApi,
    private val dao: NoticeDao,
    context: Context,
) : NoticeRepository {

    // Ignora campos desconocidos: un campo nuevo en el backend decodifica igual.
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Using the application context avoids holding on to the caller's context.
     */
    private val prefs: SharedPreferences = context.applicationContext
        .getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    override fun observeAvisos(): Flow<List<Aviso>> =
        dao.observeAll().map { list -> list.map(NoticeEntity::toAviso) }

    override fun observeSinLeer(): Flow<Int> = dao.observeUnreadCount()

    override suspend fun sincronizar() {
        val response = try {
            api.appNotices()
        } catch (_: Exception) {
            return // offline/timeout: se mantiene la caché
        }
        // A non-2xx response also leaves the cache untouched.
        if (!response.isSuccessful) return

        // Un 2xx con body truncado o de otro contrato no debe tumbar el refresh.
        val envelope = runCatching {
            // A null body yields null and ends the sync like a decode failure, leaving the cache
            // as it was.
            response.body()?.string()?.let {
                json.decodeFromString(NoticesResponseDto.serializer(), it)
            }
        }.getOrNull() ?: return

        // Every entity is built with readAt = null and carries no read state from the response, so
        // whether notices stay read depends on how sync merges rows.
        dao.sync(
            envelope.notices.map { n ->
                NoticeEntity(
                    id = n.id,
                    title = n.title,
                    body = n.body,
                    category = n.category,
                    version = n.version?.ifBlank { null },
                    publishedAt = n.publishedAt.aMillis(),
                    readAt = null,
                )
            },
        )
    }

    override suspend fun marcarTodosLeidos() {
        dao.markAllRead(System.currentTimeMillis())
    }

    override suspend fun versionAvisada(): String? =
        prefs.getString(CLAVE_VERSION, null)

    override suspend fun recordarVersionAvisada(version: String) {
        prefs.edit().putString(CLAVE_VERSION, version).apply()
    }

    private companion object {
        const val PREFS = "sytatro_avisos"
        const val CLAVE_VERSION = "version_avisada"
    }
}

private fun NoticeEntity.toAviso() = Aviso(
    id = id.toString(),
    tipo = TipoAviso.desde(category),
    titulo = title,
    texto = body,
    version = version,
    fecha = publishedAt,
    leido = readAt != null,
)

// Fecha ISO-8601 a epoch ms; si falta o no se puede leer, se usa el instante actual.
private fun String?.aMillis(): Long =
    if (isNullOrBlank()) System.currentTimeMillis()
    else try {
        // Instant.parse needs a zone or offset; a local date-time without one fails here.
        Instant.parse(this).toEpochMilli()
    } catch (_: DateTimeParseException) {
        // An unparseable date takes the sync time, so that notice looks newest and its date
        // changes on every sync.
        System.currentTimeMillis()
    }
