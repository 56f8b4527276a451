/*
 * Holds the scale and translation that a post-layout listener returns for one carousel child.
 */
package com.velvenex.ecuador.custom.carrousel

class ItemTransformation internal constructor(internal val mScaleX: Float,
                                              internal val mScaleY: Float,
                                              internal val mTranslationX: Float,
                                              internal val mTranslationY: Float)
