package com.velvenex.ecuador.modules.matchrecord

/**
 * Top-level public constant, so any file in the module can read it.
 */
const val TAG = "MatchRecordFragment"
