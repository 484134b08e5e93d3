/*
 * Drives the backup screen through one StateFlow of BackupUiState and a separate stream of
 * one-shot messages. Each action sets isWorking, calls BackupUseCases on viewModelScope, then
 * clears isWorking and emits either a success text or the error message. Restoring takes two
 * steps: onRestoreFilePicked previews a file into pendingRestore, then confirmRestore restores it
 * or cancelRestore discards it.
 */
package com.sytatro.pos.ui.backup

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.domain.usecase.BackupUseCases
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Copias de seguridad locales. Crear copia, aviso de antigüedad y restaurar desde un
 * archivo elegido por el usuario.
 */
class BackupViewModel(private val backupUseCases: BackupUseCases) : ViewModel() {

    /**
     * Seeded synchronously at construction from the use cases, so the overdue warning is correct
     * before any action runs.
     */
    private val _state = MutableStateFlow(
        BackupUiState(
            lastBackupAt = backupUseCases.lastBackupAt(),
            isOverdue = backupUseCases.backupIsOverdue()
        )
    )
    val state: StateFlow<BackupUiState> = _state.asStateFlow()

    // Eventos efímeros para la UI, no estado persistente.
    private val _messages = MutableSharedFlow<String>()
    /**
     * With no replay or buffer, emit waits for current collectors, and a message emitted while
     * nothing collects is dropped rather than queued.
     */
    val messages: SharedFlow<String> = _messages.asSharedFlow()

    fun createBackup() {
        // Ignores the call while an operation is marked busy.
        if (_state.value.isWorking) return
        viewModelScope.launch {
            _state.update { it.copy(isWorking = true) }
            when (val result = backupUseCases.createBackup()) {
                is AppResult.Success -> {
                    // The success payload splits into the saved file's Uri and its summary, both
                    // kept for the UI.
                    val (uri, summary) = result.data
                    _state.update {
                        it.copy(
                            isWorking = false,
                            lastBackupAt = backupUseCases.lastBackupAt(),
                            isOverdue = backupUseCases.backupIsOverdue(),
                            lastCreated = summary,
                            lastCreatedUri = uri
                        )
                    }
                    _messages.emit("Copia guardada en Descargas: ${summary.fileName}")
                }
                is AppResult.Error -> {
                    _state.update { it.copy(isWorking = false) }
                    _messages.emit(result.message)
                }
            }
        }
    }

    /** Recibe el archivo elegido y lo previsualiza antes de pedir confirmación. */
    fun onRestoreFilePicked(uri: Uri) {
        viewModelScope.launch {
            _state.update { it.copy(isWorking = true) }
            when (val result = backupUseCases.previewBackup(uri)) {
                is AppResult.Success -> _state.update {
                    // Nothing is restored yet; the file waits here until the user confirms or
                    // cancels.
                    it.copy(isWorking = false, pendingRestore = result.data)
                }
                is AppResult.Error -> {
                    _state.update { it.copy(isWorking = false) }
                    _messages.emit(result.message)
                }
            }
        }
    }

    fun confirmRestore() {
        // Captured before launching so the coroutine restores exactly the previewed file; returns
        // when nothing has been previewed.
        val pendingFile = _state.value.pendingRestore ?: return
        viewModelScope.launch {
            // Clearing pendingRestore up front hides the confirmation and makes a repeated confirm
            // return at the null check.
            _state.update { it.copy(isWorking = true, pendingRestore = null) }
            when (val result = backupUseCases.restoreBackup(pendingFile)) {
                is AppResult.Success -> {
                    _state.update { it.copy(isWorking = false) }
                    _messages.emit(
                        "Copia restaurada: ${result.data.products} producto(s) y " +
                            "${result.data.orders} venta(s)."
                    )
                }
                is AppResult.Error -> {
                    _state.update { it.copy(isWorking = false) }
                    _messages.emit(result.message)
                }
            }
        }
    }

    /**
     * Only discards the previewed file; isWorking is left as it is.
     */
    fun cancelRestore() {
        _state.update { it.copy(pendingRestore = null) }
    }

}
