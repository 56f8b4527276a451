/*
 * A function object that does nothing when invoked, for no-action callbacks.
 */
package com.velvenex.ecuador.modules.favourites

internal object NoOpAction: () -> Unit {
    override fun invoke() = Unit
}
