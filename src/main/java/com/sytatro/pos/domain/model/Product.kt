package com.sytatro.pos.domain.model

data class Product(
    val id: Long = 0,
    val code: String,
    val name: String,
    val price: Double,
    val stock: Double,
    /** Momento de borrado (soft delete). null = producto activo. */
    val deletedAt: Long? = null,
    /** Costo unitario. null = desconocido. */
    val cost: Double? = null,
) {
    /**
     * Any non-null deletedAt, even zero, marks the product inactive.
     */
    val isActive: Boolean get() = deletedAt == null
}
