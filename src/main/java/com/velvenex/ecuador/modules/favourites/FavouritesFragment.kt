package com.velvenex.ecuador.modules.favourites

/**
 * This name is top-level and public, so it is visible across the module under a very common name.
 */
const val TAG = "FavouritesFragment"
