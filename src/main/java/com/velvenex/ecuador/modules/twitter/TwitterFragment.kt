package com.velvenex.ecuador.modules.twitter

/**
 * Top-level constant, so any file in this package can use TAG.
 */
const val TAG = "TwitterFragment"
