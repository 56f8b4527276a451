package com.velvenex.ecuador.modules.settings

import com.bumptech.glide.Glide
import com.velvenex.ecuador.Application

/**
 * Clears Glide's disk cache; it must run off the main thread (SettingsFragment runs it through
 * DoAsync).
 */
object ClearMemoryFunction : () -> Unit {
    override fun invoke() {
        Glide.get(Application.instance).clearDiskCache()
    }
}
