/*
 * Wraps one EditText in a floating-label container and exposes its properties through string tags.
 * setPar sends each recognized tag, inside ul, to the inner EditText and returns this, while
 * unknown tags go to the super implementation. getPar reads values back and reports bold and
 * italic as "是" or "否". Bold and italic are stored as separate flags and combined into one
 * typeface whenever either changes.
 */
package cn.obsavan.apps.extend.e3.e3v
import cn.obsavan.apps.extend.ev.E3V

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import cn.obsavan.toolutils.view.FloatLabeledEdit.FloatLabeledEditText
import cn.obsavan.utils.DimenUtils
import cn.obsavan.apps.extend.widgets.EvConfig

class EvEdit2View(context: Context?) : FloatLabeledEditText(context, null), E3V {
  /**
   * 实际展示的编辑框组件
   */
  private val editText = EditText(context)

  /** 粗体 */
  var bold: Boolean = false
  /** 斜体 */
  var italic: Boolean = false

  override fun v(): View = this
  override var ev: EvConfig = EvConfig()

  init {
    // The EditText is added as a child here so that it is shown inside this container.
    addView(editText)
  }

  val mText: EditText
    get() = editText

  override val typeName: String = "编辑框2"

  override fun isContainer(): Boolean {
    return false
  }

  override fun setPar(tag: String, value: Any): Any? {
    when(tag) {
      "文本", "标题" -> {
        ul {
          val txt = toStr(value)
          editText.setText(txt)
        }
      }

      "字体大小" -> {
        ul {
          val size = toFloat(value)
          editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
        }
      }

      "提示" -> {
        ul {
          // The hint goes on both this container and the inner EditText, and getPar reads it back
          // from the container.
          hint = toStr(value)
          editText.hint = toStr(value)
        }
      }

      "字体颜色", "文本颜色" -> {
        ul {
          val color = toColor(value)
          editText.setTextColor(color)
        }
      }

      "对齐", "重力"->{
        ul {
          val gravity = toGravity(value)
          editText.gravity = gravity
        }
      }

      "粗体" -> {
        ul {
          bold = toBoolean(value)
          updateTypeface()
        }
      }
      "斜体" -> {
        ul {
          italic = toBoolean(value)
          updateTypeface()
        }
      }
      else -> return super.setPar(tag, value)
    }

    return this
  }

  /**
   * Color and alignment have no case here, so reading them falls through to the super
   * implementation.
   */
  override fun getPar(tag: String): Any? {
    when(tag) {
      "文本", "标题" -> {
        return editText.text.toString()
      }

      "字体大小" -> {
        // textSize is in pixels and is truncated to an int before the sp conversion, so fractional
        // pixel sizes are lost.
        val sp = DimenUtils.px2sp(editText.textSize.toInt())
        return sp
      }

      "提示" -> {
        return hint
      }


      "粗体" -> {
        return if(bold) "是" else "否"
      }
      "斜体" -> {
        return if(italic) "是" else "否"
      }
      else -> { return super.getPar(tag) }
    }
  }

  /**
   * Both flags set gives BOLD_ITALIC, one set gives that style, and neither gives NORMAL; the
   * default font family is always used.
   */
  private fun updateTypeface() {
    val style = if(bold&&italic) Typeface.BOLD_ITALIC
    else if(bold) Typeface.BOLD
    else if(italic) Typeface.ITALIC
    else Typeface.NORMAL

    editText.typeface = Typeface.defaultFromStyle(style)
  }
}
