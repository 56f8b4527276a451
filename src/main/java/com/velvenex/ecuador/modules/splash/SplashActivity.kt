package com.velvenex.ecuador.modules.splash

/**
 * Declared at top level, so every file in this package shares it.
 */
const val TAG: String = "SplashActivity"
