// Stand-in for DiscreteScrollView's DiscreteScrollItemTransformer: restyles an item by how far it
// is from the centre; the library is not served here.
package com.yarolegovich.discretescrollview.transform

import android.view.View

interface DiscreteScrollItemTransformer {
    /** position: -1 (one item before the centre) .. 0 (centred) .. 1 (one item after). */
    fun transformItem(item: View, position: Float)
}
