package com.velvenex.ecuador.modules.news

/**
 * Top-level constant, so it can be used across this package without a class qualifier.
 */
const val TAG = "NewsFragment"
