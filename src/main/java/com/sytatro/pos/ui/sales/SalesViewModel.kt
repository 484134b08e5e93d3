package com.sytatro.pos.ui.sales

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sytatro.pos.core.util.AppResult
import com.sytatro.pos.core.util.Formatters
import com.sytatro.pos.domain.model.CartItem
import com.sytatro.pos.domain.model.Cobro
import com.sytatro.pos.domain.model.PaymentMethod
import com.sytatro.pos.domain.model.Product
import com.sytatro.pos.domain.repository.CartRepository
import com.sytatro.pos.domain.usecase.OrderUseCases
import com.sytatro.pos.domain.usecase.PrinterUseCases
import com.sytatro.pos.domain.usecase.ProductUseCases
import kotlin.math.floor
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * ViewModel de la pantalla de Ventas.
 *
 * Maneja búsqueda, carrito compartido (CartRepository) y el cobro de la venta
 * (método, monto pagado, referencia). Finalizar una venta crea la orden con
 * ese cobro (OrderUseCases.createOrder); "Vaciar" limpia el carrito y el cobro.
 */
class SalesViewModel(
    private val productUseCases: ProductUseCases,
    private val orderUseCases: OrderUseCases,
    private val printerUseCases: PrinterUseCases,
    private val cartRepository: CartRepository
) : ViewModel() {

    /**
     * Starts empty, so no search runs until the cashier types.
     */
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    /** Resultados de la búsqueda del cajero. */
    val searchResults: StateFlow<List<Product>> = _searchQuery
        .debounce(200)
        .flatMapLatest { q ->
            if (q.isBlank()) flowOf(emptyList()) else productUseCases.observeProducts(q)
        }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Ítems del carrito persistido. */
    val cartItems: StateFlow<List<CartItem>> = cartRepository.observeCart()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Productos más vendidos HOY. */
    val topSellers: StateFlow<List<Product>> = orderUseCases.observeTopSellersToday()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    /** Estado del cobro de la venta en curso. */
    private val _cobro = MutableStateFlow(Cobro())
    val cobro: StateFlow<Cobro> = _cobro.asStateFlow()

    /** Texto editable del monto pagado. */
    private val _pagadoTexto = MutableStateFlow("")
    val pagadoTexto: StateFlow<String> = _pagadoTexto.asStateFlow()

    private val _isFinalizing = MutableStateFlow(false)
    val isFinalizing: StateFlow<Boolean> = _isFinalizing.asStateFlow()
    private val _errorMessage = MutableStateFlow<String?>(null)
    val errorMessage: StateFlow<String?> = _errorMessage.asStateFlow()

    /** ID de la venta recién finalizada, para ofrecer su ticket. */
    private val _finalizedOrderId = MutableStateFlow<Long?>(null)
    val finalizedOrderId: StateFlow<Long?> = _finalizedOrderId.asStateFlow()

    /** Señal de un solo disparo: true al cerrar la venta, hasta que la UI la consume. */
    private val _saleClosed = MutableStateFlow(false)
    val saleClosed: StateFlow<Boolean> = _saleClosed.asStateFlow()

    private val _isPrinting = MutableStateFlow(false)
    val isPrinting: StateFlow<Boolean> = _isPrinting.asStateFlow()

    /** Mensajes informativos (no errores) para la UI, p. ej. "X agregado". */
    private val _infoMessage = MutableStateFlow<String?>(null)
    val infoMessage: StateFlow<String?> = _infoMessage.asStateFlow()

    fun onSearchQueryChange(query: String) {
        _searchQuery.update { query }
    }

    /**
     * Agrega un producto al carrito. Rechaza productos sin stock e impide
     * superar el stock disponible. Carrito persistido.
     */
    fun addToCart(product: Product) {
        if (product.stock <= 0) {
            _errorMessage.update { "\"${product.name}\" no tiene stock disponible." }
            return
        }
        // Uses the last emitted cart snapshot. A product not yet in the cart counts as 0.
        val cantidadActual = cartItems.value.find { it.product.id == product.id }?.quantity ?: 0.0
        if (cantidadActual >= product.stock) {
            _errorMessage.update { "No hay más stock disponible de \"${product.name}\"." }
            return
        }
        viewModelScope.launch { cartRepository.setQuantity(product.id, (cantidadActual + 1).coerceAtMost(product.stock)) }
        // An empty query makes search results empty without querying products.
        _searchQuery.update { "" } // vacía la búsqueda automáticamente tras agregar
        _infoMessage.update { "\"${product.name}\" agregado al carrito." }
    }

    /**
     * Incrementa una unidad: al primer toque salta a la cantidad entera
     * siguiente (para pesables en kg) y de ahí sube de uno en uno.
     */
    fun incrementQuantity(productId: Long) {
        val item = cartItems.value.find { it.product.id == productId } ?: return
        if (item.quantity >= item.product.stock) {
            _errorMessage.update { "No hay más stock disponible de \"${item.product.name}\"." }
            return
        }
        // Jumps to the next whole number, then caps at stock: 2.3 becomes 3.0, 3.0 becomes 4.0,
        // and with a stock of 3.5, 3.0 becomes 3.5.
        val nueva = floor(item.quantity + 1).coerceAtMost(item.product.stock)
        viewModelScope.launch { cartRepository.setQuantity(productId, nueva) }
    }

    /**
     * Fija la cantidad de un ítem. 0 (o menos) se ignora. No se puede
     * superar el stock disponible.
     */
    fun setQuantity(productId: Long, quantity: Double) {
        // Zero and negative values are ignored and never reach the repository.
        if (quantity <= 0.0) return
        val item = cartItems.value.find { it.product.id == productId } ?: return
        // Requesting 5 with a stock of 3.5 writes 3.5 and also shows the "only 3.5 left" message.
        val ajustada = quantity.coerceAtMost(item.product.stock)
        if (ajustada < quantity) {
            _errorMessage.update {
                "Solo hay ${Formatters.formatQuantity(item.product.stock)} de \"${item.product.name}\"."
            }
        }
        if (ajustada == item.quantity) return // sin cambio, no escribir a la base
        viewModelScope.launch { cartRepository.setQuantity(productId, ajustada) }
    }

    /**
     * Decremento simétrico al incremento: desde una cantidad fraccionaria
     * vuelve a la parte entera; desde un entero resta 1.
     */
    fun decrementQuantity(productId: Long) {
        val item = cartItems.value.find { it.product.id == productId } ?: return
        // A quantity below 1 also drops to its whole part, so 0.4 becomes 0.0.
        val nueva = if (item.quantity > floor(item.quantity)) {
            floor(item.quantity)   // de 3,5 baja a 3,0 (parte entera)
        } else {
            item.quantity - 1      // de 3 baja a 2
        }
        viewModelScope.launch { cartRepository.setQuantity(productId, nueva) }
    }

    fun removeFromCart(productId: Long) {
        viewModelScope.launch { cartRepository.remove(productId) }
    }

    /** "Vaciar": limpia carrito y cobro en curso (una venta nunca arrastra otra). */
    fun clearCart() {
        // The payment is reset right away, while the cart is cleared asynchronously in the
        // repository.
        _cobro.update { Cobro() }
        _pagadoTexto.update { "" }
        viewModelScope.launch { cartRepository.clear() }
    }

    fun onMetodoPagoChange(metodo: PaymentMethod) {
        _cobro.update {
            // Choosing the current method again returns the same payment unchanged, so nothing is
            // reset.
            if (metodo == it.metodo) {
                it
            } else {
                when (metodo) {
                    // Efectivo reinicia el cobro; transferencia conserva los
                    // datos del comprador y pone el monto en 0.
                    PaymentMethod.CASH -> Cobro(metodo = PaymentMethod.CASH)
                    PaymentMethod.TRANSFER -> it.copy(metodo = PaymentMethod.TRANSFER, pagado = 0.0)
                }
            }
        }
        // The text field is reset only for cash, because cash replaces the whole payment.
        if (metodo == PaymentMethod.CASH) {
            _pagadoTexto.update { "" }
        }
    }

    fun onPagadoChange(texto: String) {
        _pagadoTexto.update { texto }
        // Unparseable text stores 0.0 as the amount, while the field keeps exactly what was typed.
        _cobro.update { it.copy(pagado = Formatters.parsePrice(texto) ?: 0.0) }
    }

    /** Fija el monto pagado (texto y cobro) al total contado. */
    fun onEfectivoContado(total: Double) {
        // The field shows the formatted total, while the payment keeps the exact value.
        _pagadoTexto.update { Formatters.formatQuantity(total) }
        _cobro.update { it.copy(pagado = total) }
    }

    fun onNombreCompradorChange(valor: String) {
        _cobro.update { it.copy(nombreComprador = valor) }
    }

    fun onCiCompradorChange(valor: String) {
        // Keeps digits only, up to 11. For example, "1.234.567-8" becomes "12345678".
        _cobro.update { it.copy(ciComprador = valor.filter { c -> c.isDigit() }.take(Cobro.LARGO_CI)) }
    }

    fun onReferenciaChange(valor: String) {
        // Trimmed and uppercased on every change, so the stored reference never has surrounding
        // spaces.
        _cobro.update { it.copy(referenciaBancaria = valor.trim().uppercase()) }
    }

    fun dismissError() = _errorMessage.update { null }

    fun dismissInfoMessage() = _infoMessage.update { null }

    /**
     * Imprime el ticket de la venta recién finalizada. Si se imprime bien cierra
     * la venta; si falla, muestra el motivo como error.
     */
    fun printFinalizedTicket() {
        val orderId = _finalizedOrderId.value ?: return
        // Ignores new requests while a print is in progress.
        if (_isPrinting.value) return
        viewModelScope.launch {
            _isPrinting.update { true }
            when (val result = printerUseCases.printOrder(orderId)) {
                is AppResult.Success -> {
                    _isPrinting.update { false }
                    _infoMessage.update { "Ticket enviado a la impresora." }
                    // Clearing the finalized ID ends the ticket offer. On error the ID is kept, so
                    // printing can be retried.
                    closeSale()
                }
                is AppResult.Error -> {
                    _isPrinting.update { false }
                    _errorMessage.update { result.message }
                }
            }
        }
    }

    /** Descarta la orden recién finalizada y marca la venta como cerrada. */
    fun closeSale() {
        // The ticket offer disappears once the sale is closed, whether by printing or by skipping.
        _finalizedOrderId.update { null }
        _saleClosed.update { true }
    }

    /** Consume la señal de venta cerrada. */
    fun consumeSaleClosed() {
        // Must be called after handling the signal, or the UI would see the sale closed again on
        // the next collect.
        _saleClosed.update { false }
    }

    /**
     * Finaliza la venta creando la orden con el cobro (OrderUseCases) y
     * vaciando el carrito. El nombre del cajero entra desde la configuración
     * de impresión.
     */
    fun finalizeSale() {
        // The order is built from this snapshot of the cart, taken before the coroutine starts.
        val items = cartItems.value
        if (items.isEmpty()) {
            _errorMessage.update { "El carrito está vacío." }
            return
        }
        viewModelScope.launch {
            _isFinalizing.update { true }
            // The cashier name is read from the printer settings at finalization time, not when
            // the sale starts.
            val cajero = printerUseCases.getConfig().cashierName
            val cobro = _cobro.value
            when (
                val result = orderUseCases.createOrder(items, cajero, cobro)
            ) {
                is AppResult.Success -> {
                    _isFinalizing.update { false }
                    // The cart and payment are cleared only on success. On error they stay as they
                    // were, so the sale can be retried.
                    cartRepository.clear()
                    _cobro.update { Cobro() }
                    _pagadoTexto.update { "" }
                    // Ofrece el ticket de la venta recién cobrada.
                    _finalizedOrderId.update { result.data }
                }
                is AppResult.Error -> {
                    _isFinalizing.update { false }
                    _errorMessage.update { result.message }
                }
            }
        }
    }
}
