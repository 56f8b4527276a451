package com.velvenex.ecuador.modules.main

/**
 * Top-level constant, so it is visible to every class in this package.
 */
const val TAG = "MainActivity"
