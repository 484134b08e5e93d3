package com.sytatro.pos.ui.sales

/**
 * Hands each search text change unchanged to the view model.
 */
internal class SearchQueryChangeFunction(private val viewModel: SalesViewModel) : Function1<String, Unit> {
    override fun invoke(query: String) {
        viewModel.onSearchQueryChange(query)
    }
}
