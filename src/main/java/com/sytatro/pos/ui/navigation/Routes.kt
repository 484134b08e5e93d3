/*
 * Holds the app's navigation route strings; the parameterized patterns pair with helper functions
 * that fill their placeholders, so callers build concrete routes that match the registered
 * patterns.
 */
package com.sytatro.pos.ui.navigation

/**
 * Rutas de navegación de la app.
 */
object Routes {
    const val DASHBOARD = "dashboard"

    const val ORDERS = "orders"
    const val MENU = "menu"
    const val SALES = "sales"
    const val SALES_GRAPH = "sales_graph"
    const val PRODUCTS = "products"
    /**
     * Formulario de producto. Sin `productId` se usa `-1`, que indica alta.
     */
    const val PRODUCT_FORM = "product_form?productId={productId}"
    /**
     * Must match the {productId} placeholder name in PRODUCT_FORM.
     */
    const val PRODUCT_FORM_ARG_ID = "productId"

    /**
     * Null becomes -1L, so productForm() gives product_form?productId=-1 and productForm(7) gives
     * product_form?productId=7.
     */
    fun productForm(productId: Long? = null): String =
        "product_form?productId=${productId ?: -1L}"

    const val PRODUCT_IMPORT = "product_import"
    const val PRODUCT_BULK_DELETE = "product_bulk_delete"
    const val EXPENSES = "expenses"
    const val CART = "cart"
    const val SETTINGS = "settings"
    const val ORDER_DETAIL = "order_detail/{orderId}"
    const val ORDER_DETAIL_ARG_ID = "orderId"

    /**
     * orderDetail(12) yields order_detail/12, filling the {orderId} slot of ORDER_DETAIL.
     */
    fun orderDetail(orderId: Long): String = "order_detail/$orderId"

    const val PRINTER_SETTINGS = "printer_settings"
    const val BACKUP = "backup"
    const val LICENSE_BLOCKED = "license_blocked"
    const val REFERRALS = "referrals"
    const val LICENSE_ACTIVATION = "license_activation"
    const val NOTICES = "notices"
}
