package com.sytatro.pos.domain.model

/**
 * Compara dos versiones con formato numérico separado por puntos (p. ej. "1.2.0" contra "1.1.9").
 * Devuelve true si la versión receptora es estrictamente más nueva que [current].
 */
fun String.isNewerVersion(current: String): Boolean {
    // Non-numeric segments count as 0, as do missing trailing ones. For example, "1.2" equals
    // "1.2.0", and "1.2-beta" reads as 1.0.
    val candidateParts = split('.').map { it.toIntOrNull() ?: 0 }
    val currentParts = current.split('.').map { it.toIntOrNull() ?: 0 }
    val max = maxOf(candidateParts.size, currentParts.size)
    for (i in 0 until max) {
        val c = candidateParts.getOrElse(i) { 0 }
        val cur = currentParts.getOrElse(i) { 0 }
        if (c != cur) return c > cur
    }
    // Equal versions are not newer.
    return false
}
