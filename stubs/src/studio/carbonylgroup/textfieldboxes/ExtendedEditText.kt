// Stand-in for TextFieldBoxes' ExtendedEditText: the edit text that goes inside a text field box;
// the app only reads its text, so it is a plain AppCompatEditText; the library is not served here.
package studio.carbonylgroup.textfieldboxes

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

class ExtendedEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr)
