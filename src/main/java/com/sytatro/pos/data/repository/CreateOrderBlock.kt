package com.sytatro.pos.data.repository

import com.sytatro.pos.core.util.Importes
import com.sytatro.pos.data.local.entity.OrderEntity
import com.sytatro.pos.data.local.entity.OrderItemEntity
import com.sytatro.pos.data.local.entity.ProductEntity
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.PaymentMethod

/**
 * Validates the cart and stores the sale:
 *   1. all products exist and are not deleted;
 *   2. every quantity is finite and positive, and every price is finite;
 *   3. same-product lines are consolidated and checked against current stock
 *      before any write starts;
 *   4. a product's cost, when present, must be valid;
 *   5. the total is the sum of the line subtotals;
 *   6. the order and order_items are stored;
 *   7. stock is decremented by each line's quantity;
 *   8. the order id is returned.
 */
internal class CreateOrderBlock(
    private val items: List<CartItem>,
    private val repository: OrderRepositoryImpl,
    private val cashierName: String,
    private val cobro: Cobro,
) {

    suspend operator fun invoke(): Long {
        // An empty cart is rejected before any database read.
        require(items.isNotEmpty()) { "El carrito est" + "á vací" + "o." }

        // Ids the DAO does not return are absent from this map and fail the check below.
        val liveProducts: Map<Long, ProductEntity> = repository.productDao.getByIds(items.map { it.product.id }.distinct())
            .associateBy { it.id }

        // Lines of the same product are checked together: lines of 3 and 4 against a stock of 5
        // fail, though each alone would pass. Every check runs before the first write.
        for ((productId, lines) in items.groupBy { it.product.id }) {
            val productNow = liveProducts[productId]
            require(productNow != null && productNow.deletedAt == null) {
                "El producto ya no está disponible."
            }

            for (item in lines) {
                require(
                    item.quantity.isFinite() &&
                        item.quantity > 0.0 &&
                        item.product.price.isFinite(),
                ) { "La cantidad o el precio no es válido." }
            }

            val quantity = lines.sumOf { it.quantity }
            require(quantity <= productNow.stock) {
                "Stock insuficiente para ${productNow.name}."
            }

            require(
                productNow.cost == null || Importes.esValido(productNow.cost),
            ) { "El costo del producto no es válido." }
        }

        val total = items.sumOf { it.subtotal }

        // Transfers record the total as paid; other methods keep the amount handed over.
        val orderEntity = OrderEntity(
            dateTime = System.currentTimeMillis(),
            subtotal = total,
            total = total,
            status = "COMPLETED",
            cashierName = cashierName,
            paymentMethod = cobro.metodo.name,
            amountPaid = if (cobro.metodo == PaymentMethod.TRANSFER) total else cobro.pagado,
            buyerName = cobro.nombreComprador,
            buyerId = cobro.ciComprador,
            bankReference = cobro.referenciaBancaria,
        )
        // The generated id is the foreign key of every item, so the order is inserted first.
        val orderId = repository.orderDao.insertOrder(orderEntity)

        val orderItemEntities = items.map { item ->
            val liveProduct = liveProducts.getValue(item.product.id)
            OrderItemEntity(
                orderId = orderId,
                productId = item.product.id,
                productCode = item.product.code,
                productName = item.product.name,
                unitPrice = item.product.price,
                quantity = item.quantity,
                subtotal = item.subtotal,
                unitCost = liveProduct.cost,
                totalCost = liveProduct.cost?.let { Importes.costoLinea(it, item.quantity) },
            )
        }
        repository.orderItemDao.insertAll(orderItemEntities)

        // Decremented per line, so a product's total drop equals the consolidated quantity checked
        // above.
        items.forEach { item ->
            repository.productDao.decrementStock(item.product.id, item.quantity)
        }

        return orderId
    }
}
