/*
 * Gathers one day's report: the date becomes a millisecond range, every order query filters by
 * that range and the COMPLETED status, and expenses are looked up by the date itself.
 */
package com.sytatro.pos.data.repository

import com.sytatro.pos.core.util.DateUtils
import com.sytatro.pos.data.mapper.toDomain
import com.sytatro.pos.domain.model.DailySummary
import java.time.LocalDate

/** Builds the summary of completed sales and the expenses for one day. */
internal class DailySummaryBlock(
    private val date: LocalDate,
    private val repository: OrderRepositoryImpl,
) {
    suspend operator fun invoke(): DailySummary {
        val (from, to) = DateUtils.dayRangeMillis(date)
        val completed = "COMPLETED"
        val salesRows = repository.orderItemDao.getSalesSummary(from, to, completed)
        val totalOrders = repository.orderDao.countOrders(from, to, completed)
        val totalRevenue = repository.orderDao.sumTotal(from, to, completed)
        // Lines are ordered by quantity sold, largest first.
        val sales = salesRows.map { it.toDomain() }.sortedWith(ProductSalesSummaryComparator())
        // Each payment method is summed in its own query with the same range and status.
        val cashSales = repository.orderDao.sumTotalByPaymentMethod(
            from,
            to,
            completed,
            "CASH",
        )
        val transferSales = repository.orderDao.sumTotalByPaymentMethod(
            from,
            to,
            completed,
            "TRANSFER",
        )
        // Expenses are matched by the ISO yyyy-MM-dd text of the date, not by the millisecond
        // range.
        val expenses = repository.database.expenseDao().getByDate(date.toString())
            .map { it.toDomain() }
        // Null sums are reported as 0.0.
        return DailySummary(
            products = sales,
            orderCount = totalOrders,
            grossRevenue = totalRevenue ?: 0.0,
            cashRevenue = cashSales ?: 0.0,
            transferRevenue = transferSales ?: 0.0,
            expenses = expenses,
        )
    }
}
