// Stand-in for DiscreteScrollView's DSVOrientation: which way the picker scrolls; the library is
// not served here.
package com.yarolegovich.discretescrollview

enum class DSVOrientation { HORIZONTAL, VERTICAL }
