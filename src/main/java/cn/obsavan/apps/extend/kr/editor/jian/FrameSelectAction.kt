/*
 * Commits the parameter editor. For a FunCallObj, it rebuilds args from the children's value
 * cards, then stores the object and a description on the list item. Any other object shows an
 * invalid-content toast. The continue button is hidden in both cases.
 */
package cn.obsavan.apps.extend.kr.editor.jian

import android.view.View
import cn.obsavan.apps.App
import cn.obsavan.apps.extend.kr.editor.jian.jianview.tag.JianCardDataView
import cn.obsavan.apps.utils.DiaUtils
import com.tugoubutu.liulanqi.R
import kotlin.jvm.internal.Ref
import cn.obsavan.apps.extend.e3.eobj.DataType
import cn.obsavan.apps.extend.e3.eobj.FunCallObj

/**
 * 参数编辑 提交处理：收集各参数卡片的数据并回填列表项，内容无效时返回 true
 */
internal class FrameSelectAction(
    private val view: FunParView, private val frame: KrJianObjSelDialogUtils.Frame,
    private val item: KrJianObjSelDialogUtils.Frame.ListItem,
    private val dataType: Ref.ObjectRef<DataType>
) : (() -> Boolean) {

    override fun invoke(): Boolean {
        var err = false
        val obj = view.editObj
        val isFun = obj is FunCallObj
        if (isFun && obj is FunCallObj) {
            // Args are rebuilt from scratch. Children without a JianCardDataView under R.id.value
            // are skipped, so with children 1–3 where child 2 lacks one, args gets two entries.
            obj.args.clear()
            // 第 0 个子视图不是参数卡片
            for (i in 1 until view.childCount) {
                val confView = view.getChildAt(i)?.findViewById<View>(R.id.value) as? JianCardDataView
                if (confView != null) {
                    obj.args.add(confView.sumData)
                }
            }
        }
        frame.btnParContinue.visibility = View.GONE
        if (isFun){
            item.defObj = obj
            // The name is derived from the function call, using the resolved data type held in the
            // shared reference.
            item.name = frame.describe(obj,frame.resolveRef(dataType.element))
        }else{
            err = true
            DiaUtils.toast(App.str(R.string.内容无效))
        }

        // False means success. True tells the caller the content was invalid.
        return err
    }
}
