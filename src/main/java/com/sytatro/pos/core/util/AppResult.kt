package com.sytatro.pos.core.util

/** Resultado de una operación que puede fallar sin lanzar excepciones. */
sealed class AppResult<out T> {
    data class Success<T>(val data: T) : AppResult<T>()
    /**
     * Error is AppResult<Nothing>, so through the out variance it fits any AppResult<T>.
     */
    data class Error(val message: String) : AppResult<Nothing>()

    /** Ejecuta [block] solo si hay éxito y devuelve el propio resultado (encadenable). */
    inline fun onSuccess(block: (T) -> Unit): AppResult<T> {
        /**
         * Smart cast exposes data; for Error the block is skipped and the same instance is
         * returned.
         */
        if (this is Success) block(data)
        return this
    }

    /** Ejecuta [block] solo si hay error y devuelve el propio resultado (encadenable). */
    inline fun onError(block: (String) -> Unit): AppResult<T> {
        if (this is Error) block(message)
        return this
    }
}
