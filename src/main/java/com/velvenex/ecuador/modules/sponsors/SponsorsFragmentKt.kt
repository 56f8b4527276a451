/*
 * Declares the tag string used to identify SponsorsFragment.
 */
@file:JvmName("SponsorsFragmentKt")

package com.velvenex.ecuador.modules.sponsors

const val TAG: String = "SponsorsFragment"
