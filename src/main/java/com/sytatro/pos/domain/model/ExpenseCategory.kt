/*
 * A fixed set of expense categories, each paired with a Spanish label string.
 */
package com.sytatro.pos.domain.model

enum class ExpenseCategory(val label: String) {
    ELECTRICITY("Electricidad"),
    WATER("Agua"),
    SALARIES("Salarios"),
    ONAT("Aportes a la ONAT"),
    OTHER("Otros"),
}
