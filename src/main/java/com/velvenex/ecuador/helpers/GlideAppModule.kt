/*
 * Declares the app's Glide module for annotation processing, leaving every Glide setting at its
 * default.
 */
package com.velvenex.ecuador.helpers

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class GlideAppModule: AppGlideModule()
