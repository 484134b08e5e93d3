/*
 * Converts the Room database to a single JSON backup and restores it from one. createBackup reads
 * products, orders, order items and expenses inside one transaction and maps each entity to its
 * Backup counterpart. It then encodes the result with BackupCodec and writes the bytes to
 * Downloads through FileExportHelper. readBackup only opens and decodes a chosen file, so a caller
 * can inspect the parsed BackupFile before passing it to restoreBackup. Restore normalizes the
 * file, empties the tables and inserts the mapped entities with their stored ids; both write paths
 * return a BackupSummary.
 */
package com.sytatro.pos.data.backup

import android.content.Context
import android.net.Uri
import androidx.room.withTransaction
import com.sytatro.pos.BuildConfig
import com.sytatro.pos.data.file.FileExportHelper
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.entity.ExpenseEntity
import com.sytatro.pos.data.local.entity.OrderEntity
import com.sytatro.pos.data.local.entity.OrderItemEntity
import com.sytatro.pos.data.local.entity.ProductEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Creates, reads and restores JSON backups of the local database.
 * Orders keep their payment details (buyer name/id and bank reference) in the backup.
 */
class BackupManager(
    private val context: Context,
    private val database: AppDatabase,
) {

    /**
     * Builds the full backup from the local database and exports it to the public
     * "Downloads" folder. Returns the URI of the saved file and a summary.
     */
    suspend fun createBackup(): Pair<Uri, BackupSummary> = withContext(Dispatchers.IO) {
        // Running all four reads in one transaction makes them see the same database state.
        // Without it, a sale committed between two reads could leave order items in the file whose
        // order row is missing.
        val file = database.withTransaction {
            BackupFile(
                appVersion = BuildConfig.VERSION_NAME,
                products = database.productDao().getAllForBackup().map {
                    BackupProduct(
                        id = it.id,
                        code = it.code,
                        name = it.name,
                        price = it.price,
                        stock = it.stock,
                        deletedAt = it.deletedAt,
                        cost = it.cost,
                    )
                },
                orders = database.orderDao().getAllForBackup().map {
                    BackupOrder(
                        id = it.id,
                        dateTime = it.dateTime,
                        subtotal = it.subtotal,
                        total = it.total,
                        status = it.status,
                        cashierName = it.cashierName,
                        paymentMethod = it.paymentMethod,
                        amountPaid = it.amountPaid,
                        buyerName = it.buyerName,
                        buyerId = it.buyerId,
                        bankReference = it.bankReference,
                    )
                },
                orderItems = database.orderItemDao().getAllForBackup().map {
                    BackupOrderItem(
                        id = it.id,
                        orderId = it.orderId,
                        productId = it.productId,
                        productCode = it.productCode,
                        productName = it.productName,
                        unitPrice = it.unitPrice,
                        quantity = it.quantity,
                        subtotal = it.subtotal,
                        unitCost = it.unitCost,
                        totalCost = it.totalCost,
                    )
                },
                expenses = database.expenseDao().getAllForBackup().map {
                    BackupExpense(
                        id = it.id,
                        date = it.date,
                        category = it.category,
                        amount = it.amount,
                        description = it.description,
                    )
                },
                databaseVersion = database.openHelper.readableDatabase.version,
                createdAt = System.currentTimeMillis(),
            )
        }

        // Locale.US keeps the digits in this pattern independent of the device language. The name
        // has only minute precision, so two backups made in the same minute get the same file
        // name.
        val timestamp = SimpleDateFormat("yyyy-MM-dd_HHmm", Locale.US).format(Date())
        val fileName = "SytaTro_respaldo_$timestamp.json"
        // The text is written as UTF-8, and readBackup decodes it with the same charset; the two
        // must stay in step for non-ASCII names to round-trip.
        val bytes = BackupCodec.encode(file).toByteArray(Charsets.UTF_8)

        val uri = FileExportHelper.saveToDownloads(
            context = context,
            fileName = fileName,
            mime = MIME_TYPE,
            content = bytes,
        )

        // The file keeps soft-deleted products, but the summary counts only those with a null
        // deletedAt. For example, 10 products with 2 deleted give a count of 8, while orders and
        // expenses are counted in full.
        uri to BackupSummary(
            fileName = fileName,
            products = file.products.count { it.deletedAt == null },
            orders = file.orders.size,
            createdAt = file.createdAt,
            expenses = file.expenses.size,
        )
    }

    /** Reads and parses a backup selected by the user. */
    suspend fun readBackup(uri: Uri): BackupFile = withContext(Dispatchers.IO) {
        // openInputStream can return null for a URI it cannot open; error turns that into an
        // IllegalStateException carrying this message.
        val input = context.contentResolver.openInputStream(uri)
            ?: error("No se pudo abrir el archivo seleccionado.")
        // use closes the stream even if reading throws. readBytes loads the whole backup into
        // memory before decoding.
        val bytes = input.use { it.readBytes() }
        val json = String(bytes, Charsets.UTF_8)
        BackupCodec.decode(json)
    }

    /**
     * Destructive restore. The whole operation runs inside a single Room transaction:
     * if any step fails, the database is left untouched. Deletes in FK order
     * (cart -> order items -> orders -> products, then expenses) and re-inserts.
     */
    suspend fun restoreBackup(file: BackupFile): BackupSummary = withContext(Dispatchers.IO) {
        // Normalization happens before the transaction starts, and everything below, including the
        // summary, uses the normalized copy rather than the raw file.
        val normalized = BackupCodec.normalize(file)
        database.withTransaction {
            // Delete in FK order.
            database.cartDao().clear()
            database.orderItemDao().deleteAllForRestore()
            database.orderDao().deleteAllForRestore()
            database.productDao().deleteAllForRestore()
            database.expenseDao().deleteAllForRestore()
            // Re-insert everything, preserving IDs.
            database.productDao().insertAll(normalized.products.map {
                // These constructors take arguments by position, so the order here must match the
                // entity's parameter order. Otherwise values of the same type would land in the
                // wrong columns without any error.
                ProductEntity(it.id, it.code, it.name, it.price, it.stock, it.deletedAt, it.cost)
            })
            database.orderDao().insertAllForRestore(normalized.orders.map {
                OrderEntity(it.id, it.dateTime, it.subtotal, it.total, it.status, it.cashierName, it.paymentMethod, it.amountPaid, it.buyerName, it.buyerId, it.bankReference)
            })
            database.orderItemDao().insertAll(normalized.orderItems.map {
                OrderItemEntity(it.id, it.orderId, it.productId, it.productCode, it.productName, it.unitPrice, it.quantity, it.subtotal, it.unitCost, it.totalCost)
            })
            database.expenseDao().insertAll(normalized.expenses.map {
                ExpenseEntity(it.id, it.date, it.category, it.amount, it.description)
            })
        }
        // fileName is empty because this is the restore summary, not the export.
        BackupSummary(
            fileName = "",
            products = normalized.products.count { it.deletedAt == null },
            orders = normalized.orders.size,
            createdAt = normalized.createdAt,
            expenses = normalized.expenses.size,
        )
    }

    /**
     * MIME_TYPE is the type handed to FileExportHelper when saving, so exported files are labelled
     * as JSON.
     */
    companion object {
        const val MIME_TYPE = "application/json"
    }
}
