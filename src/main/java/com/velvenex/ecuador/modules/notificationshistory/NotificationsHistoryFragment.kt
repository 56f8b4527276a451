package com.velvenex.ecuador.modules.notificationshistory

/**
 * Top-level, so any file in this package can refer to it as TAG.
 */
const val TAG = "NotificationsFragment"
