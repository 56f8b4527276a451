package com.velvenex.ecuador.modules.competitions

/**
 * Top-level constant, usable unqualified from any file in this package.
 */
const val TAG = "CompetitionsFragment"
