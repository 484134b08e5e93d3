package com.sytatro.pos.domain.model

/**
 * Outcome of a bulk‑import operation: how many rows were inserted, how many
 * existing rows were updated, and which entries were skipped.
 */
data class ImportResult(
    val inserted: Int,
    val updated: Int,
    val skipped: List<String>,
) {
    /**
     * Skipped entries are excluded: this counts only inserted plus updated rows.
     */
    val totalProcessed: Int get() = inserted + updated
}
