/*
 * Lists the main navigation destinations, each with its route string, label and Material icon.
 * deRuta maps a route string back to its destination.
 */
package com.sytatro.pos.ui.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.ui.graphics.vector.ImageVector

enum class DestinoPrincipal(
    val ruta: String,
    val etiqueta: String,
    val icono: ImageVector
) {
    INICIO    ("menu",         "Inicio",    Icons.Default.Home),
    PRODUCTOS ("products",     "Productos", Icons.Default.Inventory2),
    VENTAS    ("sales_graph",  "Ventas",    Icons.Default.ShoppingCart),
    REPORTES  ("dashboard",    "Reportes",  Icons.Default.BarChart),
    GASTOS    ("expenses",     "Gastos",    Icons.Default.Receipt);

    companion object {
        /**
         * Several routes share one destination: "sales", "sales_graph" and "cart" all give VENTAS,
         * so this is not a plain inverse of ruta. Null or unknown routes give null. A new entry
         * needs its route added here by hand.
         */
        fun deRuta(ruta: String?): DestinoPrincipal? = when (ruta) {
            "menu"                     -> INICIO
            "products"                 -> PRODUCTOS
            "sales", "sales_graph",
            "cart"                     -> VENTAS
            "dashboard"                -> REPORTES
            "expenses"                 -> GASTOS
            else                       -> null
        }
    }
}
