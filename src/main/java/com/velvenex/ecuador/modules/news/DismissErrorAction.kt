package com.velvenex.ecuador.modules.news

/**
 * Dismiss callback of the news error: the dialog closes itself, nothing else happens.
 */
internal object DismissErrorAction : () -> Unit {
    override fun invoke() = Unit
}
