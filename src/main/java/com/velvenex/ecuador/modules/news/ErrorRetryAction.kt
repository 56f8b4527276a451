package com.velvenex.ecuador.modules.news

import com.velvenex.ecuador.entities.New
import com.velvenex.ecuador.entities.Resource

/**
 * Retry callback of the news error: asks the view model again for the page that failed.
 */
internal class ErrorRetryAction(private val viewModel: NewsViewModel, private val resource: Resource<List<New>>) : () -> Unit {
    override fun invoke() = viewModel.news()
}
