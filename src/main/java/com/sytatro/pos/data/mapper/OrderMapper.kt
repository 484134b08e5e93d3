/*
 * Maps Room order rows and report aggregation rows into domain models, in one direction only. An
 * order header carries no lines, so callers map each item entity first and pass the list in.
 * Status text is parsed with OrderStatus.valueOf, which throws IllegalArgumentException on any
 * stored name that is not an enum constant.
 */
package com.sytatro.pos.data.mapper

import com.sytatro.pos.data.local.dao.OrderSummaryRow
import com.sytatro.pos.data.local.dao.ProductSalesRow
import com.sytatro.pos.data.local.entity.OrderEntity
import com.sytatro.pos.data.local.entity.OrderItemEntity
import com.sytatro.pos.domain.model.Order
import com.sytatro.pos.domain.model.OrderItem
import com.sytatro.pos.domain.model.OrderStatus
import com.sytatro.pos.domain.model.OrderSummary
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.ProductSalesSummary

// Conversion entidad <-> dominio. El domain no conoce Room y las rows de
// agregacion de reportes se mapean aparte.

fun OrderEntity.toDomain(items: List<OrderItem>) = Order(
    id = id,
    dateTime = dateTime,
    subtotal = subtotal,
    total = total,
    status = OrderStatus.valueOf(status),
    cashierName = cashierName,
    paymentMethod = PaymentMethod.desde(paymentMethod),
    amountPaid = amountPaid,
    buyerName = buyerName,
    buyerId = buyerId,
    bankReference = bankReference,
    items = items
)

/**
 * Every column is copied as stored, so a null cost stays null and is not turned into zero.
 */
fun OrderItemEntity.toDomain() = OrderItem(
    id = id,
    orderId = orderId,
    productId = productId,
    productCode = productCode,
    productName = productName,
    unitPrice = unitPrice,
    quantity = quantity,
    subtotal = subtotal,
    unitCost = unitCost,
    totalCost = totalCost
)

/**
 * itemCount comes precomputed from the query row; status is parsed with valueOf, the same as for
 * full orders.
 */
fun OrderSummaryRow.toDomain() = OrderSummary(
    id = id,
    dateTime = dateTime,
    total = total,
    itemCount = itemCount,
    status = OrderStatus.valueOf(status)
)

/**
 * missingCostLines and totalCost are passed through separately, with no adjustment made here.
 */
fun ProductSalesRow.toDomain() = ProductSalesSummary(
    productCode = productCode,
    productName = productName,
    quantitySold = quantitySold,
    totalRevenue = totalRevenue,
    totalCost = totalCost,
    missingCostLines = missingCostLines
)
