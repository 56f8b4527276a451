package com.velvenex.ecuador.modules.favourites

/**
 * Private to this file, so only code in this file uses this key.
 */
private const val Entity = "entity"
