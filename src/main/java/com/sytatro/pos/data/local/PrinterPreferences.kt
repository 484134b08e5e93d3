/*
 * Keeps printer connection settings and receipt text in a private SharedPreferences file. read
 * builds a PrinterConfig and supplies a default for every missing key: Bluetooth, the default
 * port, empty strings and a thank-you footer. write saves all fields in one batch that is applied
 * asynchronously.
 */
package com.sytatro.pos.data.local

import android.content.Context
import com.sytatro.pos.domain.model.DEFAULT_PRINTER_PORT
import com.sytatro.pos.domain.model.PrinterConfig
import com.sytatro.pos.domain.model.PrinterConnectionType

class PrinterPreferences(context: Context) {

    private val prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE)

    /**
     * orEmpty only converts the nullable platform result to a non-null String, because missing
     * keys already return the given defaults. A footer saved as an empty string reads back empty,
     * not as DEFAULT_FOOTER.
     */
    fun read(): PrinterConfig {
        return PrinterConfig(
            connectionType = readConnectionType(),
            deviceAddress = prefs.getString(KEY_DEVICE_ADDRESS, null),
            deviceName = prefs.getString(KEY_DEVICE_NAME, null),
            host = prefs.getString(KEY_HOST, "").orEmpty(),
            port = prefs.getInt(KEY_PORT, DEFAULT_PRINTER_PORT),
            businessName = prefs.getString(KEY_BUSINESS_NAME, "").orEmpty(),
            businessNic = prefs.getString(KEY_BUSINESS_NIC, "").orEmpty(),
            businessAddress = prefs.getString(KEY_BUSINESS_ADDRESS, "").orEmpty(),
            businessPhone = prefs.getString(KEY_BUSINESS_PHONE, "").orEmpty(),
            cashierName = prefs.getString(KEY_CASHIER_NAME, "").orEmpty(),
            cashierPhone = prefs.getString(KEY_CASHIER_PHONE, "").orEmpty(),
            footer = prefs.getString(KEY_FOOTER, DEFAULT_FOOTER).orEmpty()
        )
    }

    /**
     * A null deviceAddress or deviceName removes that key, so read returns null for it. apply
     * returns before the write reaches disk.
     */
    fun write(config: PrinterConfig) {
        prefs.edit()
            .putString(KEY_CONNECTION_TYPE, config.connectionType.name)
            .putString(KEY_DEVICE_ADDRESS, config.deviceAddress)
            .putString(KEY_DEVICE_NAME, config.deviceName)
            .putString(KEY_HOST, config.host)
            .putInt(KEY_PORT, config.port)
            .putString(KEY_BUSINESS_NAME, config.businessName)
            .putString(KEY_BUSINESS_NIC, config.businessNic)
            .putString(KEY_BUSINESS_ADDRESS, config.businessAddress)
            .putString(KEY_BUSINESS_PHONE, config.businessPhone)
            .putString(KEY_CASHIER_NAME, config.cashierName)
            .putString(KEY_CASHIER_PHONE, config.cashierPhone)
            .putString(KEY_FOOTER, config.footer)
            .apply()
    }

    /**
     * A missing key, or a name that is no longer a PrinterConnectionType constant, falls back to
     * BLUETOOTH instead of throwing.
     */
    private fun readConnectionType(): PrinterConnectionType {
        val stored = prefs.getString(KEY_CONNECTION_TYPE, null) ?: return PrinterConnectionType.BLUETOOTH
        return runCatching { PrinterConnectionType.valueOf(stored) }
            .getOrDefault(PrinterConnectionType.BLUETOOTH)
    }

    /**
     * The address and phone are stored under the business_line_1 and business_line_2 keys.
     * Renaming any key string would make read ignore values already saved under the old name.
     */
    private companion object {
        const val PREFS_FILE_NAME = "sytatro_printer_prefs"
        const val KEY_CONNECTION_TYPE = "connection_type"
        const val KEY_DEVICE_ADDRESS = "device_address"
        const val KEY_DEVICE_NAME = "device_name"
        const val KEY_HOST = "host"
        const val KEY_PORT = "port"
        const val KEY_BUSINESS_NAME = "business_name"
        const val KEY_BUSINESS_NIC = "business_nic"
        const val KEY_BUSINESS_ADDRESS = "business_line_1"
        const val KEY_BUSINESS_PHONE = "business_line_2"
        const val KEY_CASHIER_NAME = "cashier_name"
        const val KEY_CASHIER_PHONE = "cashier_phone"
        const val KEY_FOOTER = "footer"
        const val DEFAULT_FOOTER = "¡Gracias por su compra!"
    }
}
