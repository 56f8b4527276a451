package com.velvenex.ecuador.modules.stadium

/**
 * Top-level constant, so any file in this package can use TAG directly.
 */
const val TAG = "StadiumFragment"
