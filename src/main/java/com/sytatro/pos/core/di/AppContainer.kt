/*
 * Builds every shared dependency once per process, starting from a single database instance whose
 * DAOs feed the repositories, which are then wrapped in use-case objects that the UI reads through
 * the container. Property initializers run top to bottom, so anything passed directly must already
 * be declared above it. The order and expense use cases receive the license check as a lambda,
 * which lets them reference licenseUseCases before it is assigned. The license repository gets a
 * device fingerprint, fixed device details and a clock-reading function instead of reading them
 * itself.
 */
package com.sytatro.pos.core.di

import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import com.sytatro.pos.core.util.DeviceFingerprint
import com.sytatro.pos.data.backup.BackupManager
import com.sytatro.pos.data.file.ProductFileImporter
import com.sytatro.pos.data.license.LicenseClockSnapshot
import com.sytatro.pos.data.local.AppDatabase
import com.sytatro.pos.data.local.LicenseSecureStore
import com.sytatro.pos.data.local.PrinterPreferences
import com.sytatro.pos.data.printer.BluetoothTicketPrinter
import com.sytatro.pos.data.printer.NetworkPrinterDiscovery
import com.sytatro.pos.data.printer.NetworkTicketPrinter
import com.sytatro.pos.data.remote.NetworkModule
import com.sytatro.pos.data.remote.dto.DeviceInfoDto
import com.sytatro.pos.data.repository.CartRepositoryImpl
import com.sytatro.pos.data.repository.ExpenseRepositoryImpl
import com.sytatro.pos.data.repository.LicenseRepositoryImpl
import com.sytatro.pos.data.repository.NoticeRepositoryImpl
import com.sytatro.pos.data.repository.OrderRepositoryImpl
import com.sytatro.pos.data.repository.PrinterRepositoryImpl
import com.sytatro.pos.data.repository.ProductRepositoryImpl
import com.sytatro.pos.domain.repository.CartRepository
import com.sytatro.pos.domain.repository.LicenseRepository
import com.sytatro.pos.domain.repository.NoticeRepository
import com.sytatro.pos.domain.repository.OrderRepository
import com.sytatro.pos.domain.repository.PrinterRepository
import com.sytatro.pos.domain.repository.ProductRepository
import com.sytatro.pos.domain.usecase.BackupUseCases
import com.sytatro.pos.domain.usecase.DashboardUseCases
import com.sytatro.pos.domain.usecase.ExpenseUseCases
import com.sytatro.pos.domain.usecase.LicenseUseCases
import com.sytatro.pos.domain.usecase.NoticeUseCases
import com.sytatro.pos.domain.usecase.OrderUseCases
import com.sytatro.pos.domain.usecase.PrinterUseCases
import com.sytatro.pos.domain.usecase.ProductUseCases

/** Hand-wired composition root for the app's dependencies. */
class AppContainer(context: Context) {

    // ---- Data infra ----------------------------------------------------------------
    private val database: AppDatabase = AppDatabase.getInstance(context)

    // ---- Repositories --------------------------------------------------------------
    private val productRepository: ProductRepository = ProductRepositoryImpl(database.productDao())
    /**
     * The same instance backs the order, dashboard and printer use cases below, so they all work
     * against one repository over the shared database.
     */
    private val orderRepository: OrderRepository =
        OrderRepositoryImpl(
            database = database,
            orderDao = database.orderDao(),
            orderItemDao = database.orderItemDao(),
            productDao = database.productDao(),
        )
    /**
     * Public, unlike the other repositories, so callers reach cart data directly rather than
     * through a use-case object; it shares the product DAO with the product and order
     * repositories.
     */
    val cartRepository: CartRepository = CartRepositoryImpl(database.cartDao(), database.productDao())
    /**
     * Combines saved printer preferences with Bluetooth and network transports and network
     * discovery behind one repository.
     */
    private val printerRepository: PrinterRepository =
        PrinterRepositoryImpl(
            preferences = PrinterPreferences(context.applicationContext),
            bluetoothPrinter = BluetoothTicketPrinter(context.applicationContext),
            networkPrinter = NetworkTicketPrinter(),
            discovery = NetworkPrinterDiscovery(),
        )

    // ---- Use cases -----------------------------------------------------------------
    val productUseCases = ProductUseCases(productRepository)
    /**
     * The lambda reads licenseUseCases only when invoked, since that property is assigned further
     * down; orders are gated by the cached license state's isUsable flag, and the lambda must not
     * run before construction finishes.
     */
    val orderUseCases = OrderUseCases(orderRepository) { licenseUseCases.getCachedState().isUsable }
    /**
     * Gets no license check, unlike order and expense use cases.
     */
    val dashboardUseCases = DashboardUseCases(orderRepository)
    /**
     * Takes the order repository as well as the printer repository, so printing can work from
     * stored orders.
     */
    val printerUseCases = PrinterUseCases(printerRepository, orderRepository)

    // ---- Backup infra + use cases --------------------------------------------------
    val backupUseCases = BackupUseCases(
        BackupManager(
            context = context.applicationContext,
            database = database,
        ),
        context.applicationContext.getSharedPreferences(
            "sytatro_backup_prefs",
            Context.MODE_PRIVATE,
        ),
    )

    // ---- Product import infra ------------------------------------------------------
    val productFileImporter: ProductFileImporter =
        ProductFileImporter(context = context.applicationContext)

    // ---- License system ------------------------------------------------------------
    private val licenseRepository: LicenseRepository =
        LicenseRepositoryImpl(
            api = NetworkModule.provideLicenseApi(),
            secureStore = LicenseSecureStore(context.applicationContext),
            fingerprint = DeviceFingerprint.generate(context.applicationContext),
            deviceInfo = DeviceInfoDto(
                manufacturer = Build.MANUFACTURER,
                model = Build.MODEL,
                android = Build.VERSION.RELEASE ?: Build.VERSION.SDK_INT.toString(),
                appVersion = "2.10",
            ),
            clockSnapshot = {
                LicenseClockSnapshot(
                    wallMillis = System.currentTimeMillis(),
                    elapsedMillis = SystemClock.elapsedRealtime(),
                    bootCount = runCatching {
                        // Settings.Global.getInt throws when the setting is absent, so runCatching
                        // turns any failure into -1 rather than failing the snapshot; the lambda
                        // runs on each call, giving fresh wall, elapsed and boot-count readings.
                        Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT)
                    }.getOrDefault(-1),
                )
            },
        )
    /**
     * Declared after the order use cases that read it through a lambda; properties passed to it
     * directly must stay above this line.
     */
    val licenseUseCases: LicenseUseCases = LicenseUseCases(licenseRepository)

    // ---- Expense Tracking ----------------------------------------------------------
    val expenseUseCases = ExpenseUseCases(ExpenseRepositoryImpl(database.expenseDao())) {
        // Same cached-license gate as orders, evaluated lazily on each call.
        licenseUseCases.getCachedState().isUsable
    }

    // ---- Notices -------------------------------------------------------------------
    private val noticeRepository: NoticeRepository =
        NoticeRepositoryImpl(
            api = NetworkModule.provideLicenseApi(),
            dao = database.noticeDao(),
            context = context.applicationContext,
        )
    /**
     * Receives licenseUseCases directly rather than through a lambda, so this line must stay below
     * it or it would be handed an unassigned value.
     */
    val noticeUseCases = NoticeUseCases(noticeRepository, licenseUseCases)
}
