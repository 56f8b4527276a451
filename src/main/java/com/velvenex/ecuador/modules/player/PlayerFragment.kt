package com.velvenex.ecuador.modules.player

/**
 * Top-level constant, visible to every file in this package.
 */
const val TAG = "PlayerFragment"
