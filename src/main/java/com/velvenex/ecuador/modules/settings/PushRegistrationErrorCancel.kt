package com.velvenex.ecuador.modules.settings

/**
 * The error dialog's cancel: the switch was already put back, nothing more to do.
 */
object PushRegistrationErrorCancel : () -> Unit {
    override fun invoke() {
    }
}
