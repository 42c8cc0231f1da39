package cn.obsavan.page.ivue

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * The edit field of the editor rows (search-engine rows). Callers only test for the type, to
 * reset the field's enabled state when its row is reattached to the window.
 */
class MyEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs)
