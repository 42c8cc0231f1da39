/*
 * Adds a new editable view to the layout being edited when the user picks entry i from a list of
 * type names. The parent is the container shown at the end of the attribute panel's navigation
 * path, or the editor's content frame if no container is set there. After the view is added, the
 * panel is rebuilt for that parent.
 */
package cn.obsavan.apps.extend.kr.evlayout

import android.content.Context
import android.view.View
import android.view.ViewGroup
import cn.obsavan.apps.extend.ev.E3V
import cn.obsavan.apps.extend.e3.e3v.EvButton
import cn.obsavan.apps.extend.e3.e3v.EvCheckbox
import cn.obsavan.apps.extend.e3.e3v.EvCodeEditView
import cn.obsavan.apps.extend.e3.e3v.EvEdit2View
import cn.obsavan.apps.extend.e3.e3v.EvEditView
import cn.obsavan.apps.extend.e3.e3v.EvImageView
import cn.obsavan.apps.extend.e3.e3v.EvLinearLayout
import cn.obsavan.apps.extend.ev.EvListView
import cn.obsavan.apps.extend.e3.e3v.EvScrollView
import cn.obsavan.apps.extend.e3.e3v.EvSwitchView
import cn.obsavan.apps.extend.e3.e3v.EvTextView
import cn.obsavan.apps.utils.DiaUtils
import cn.obsavan.apps.extend.e3.e3v.EvCardView
import cn.obsavan.apps.extend.e3.e3v.EvFrameLayout
import cn.obsavan.apps.extend.e3.e3v.EvRadioButton
import cn.obsavan.apps.extend.e3.e3v.EvRadioGroup
import cn.obsavan.apps.extend.e3.e3v.EvRelativeLayout
import java.util.HashMap

class AddViewCallback(
  private val attrView: EvLayoutEditView.AttrView,
  private val editView: EvLayoutEditView,
  private val context: Context,
  private val ls: List<String>,
) : Function1<Int, Unit> {
  override fun invoke(i: Int) {
    // AttrView.setPath puts the shown container last in the navigation list. When the content
    // frame itself is shown, that last entry is the frame-level item, which carries no obj, so
    // null falls back to contentFrame.
    val item = attrView.listNav.getItem(attrView.listNav.itemCount() - 1)
    var obj = item?.obj
    if (obj == null) {
      obj = editView.contentFrame
    }
    val parObj = obj as ViewGroup
    // Several labels map to the same class. Labels not listed give null, which leads to the
    // message branch below.
    val v: E3V? = when (ls[i]) {
      "RelativeLayout" -> EvRelativeLayout(context)
      "线性面板", "LinearLayout" -> EvLinearLayout(context)
      "FrameLayout" -> EvFrameLayout(context)
      "CardView" -> EvCardView(context)
      "滚动面板" -> EvScrollView(context)
      "MaterialButton", "按钮", "Button" -> EvButton(context)
      "编辑框", "EditText" -> EvEditView(context)
      "编辑框2" -> EvEdit2View(context)
      "CheckBox", "多选框", "MaterialCheckBox" -> EvCheckbox(context)
      "TextView", "标签", "文本框" -> EvTextView(context)
      "开关" -> EvSwitchView(context)
      "图片框", "ImageView" -> EvImageView(context)
      "列表框" -> EvListView(context)
      "代码编辑框" -> EvCodeEditView(context)
      "RadioButton" -> EvRadioButton(context)
      "RadioGroup" -> EvRadioGroup(context)
      else -> null
    }

    if (v is View) {
      // The new view wraps its content.
      parObj.addView(v, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

      v.setOnClickListener { editView.onE3VOnClickListener.onClick(it) }
      // A fresh empty map means buildLayoutCode writes only the type name until attributes are
      // edited. It also lets reView write into attrs, which it dereferences with !!.
      v.ev.attrs = HashMap()

      // Keeps edit and code views from taking focus or showing a cursor inside the editor.
      editView.setRead(v)
      // Rebuilding the panel for the same parent makes the new child appear as a collapsed view
      // row.
      attrView.setPath(parObj)
    } else {
      DiaUtils.showMessage("无法识别视图 " + ls[i])
    }
  }
}
