package com.sytatro.pos.ui.products

private class ProductListSearchHandler(
    private val viewModel: ProductListViewModel
) : (String) -> Unit {
    /**
     * Passes every query on unchanged, including the empty string.
     */
    override fun invoke(query: String) {
        viewModel.onSearchQueryChange(query)
    }
}
