package com.sytatro.pos.domain.repository

import com.sytatro.pos.domain.model.Aviso
import kotlinx.coroutines.flow.Flow

interface NoticeRepository {
    fun observeAvisos(): Flow<List<Aviso>>
    /**
     * The unread count is its own flow, so callers need not observe the whole list.
     */
    fun observeSinLeer(): Flow<Int>
    suspend fun marcarTodosLeidos()
    /** Descarga la bandeja y la refresca en local. */
    suspend fun sincronizar()
    /** Última versión de catálogo para la que ya se mostró el aviso. */
    suspend fun versionAvisada(): String?
    suspend fun recordarVersionAvisada(version: String)
}
