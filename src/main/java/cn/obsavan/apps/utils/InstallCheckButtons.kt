/*
 * Wires the three buttons of the install-confirmation dialog once the dialog and activity exist.
 * Each button dismisses the dialog first. The install buttons then save the record and report it
 * with the home checkbox state, and cancel reports null and false.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.app.Dialog
import android.view.View
import androidx.appcompat.widget.AppCompatCheckBox
import cn.obsavan.apps.extend.utils.ExtendUtils2
import cn.obsavan.apps.sql.KuoZhanSql
import com.tugoubutu.liulanqi.R

class InstallCheckButtons(private val root:View,private val old:KuoZhanSql?,private val ql:KuoZhanSql,private val callback: (KuoZhanSql?,Boolean)->Unit,private val c2Home: AppCompatCheckBox):
  (Dialog, Activity)->Unit {

  override fun invoke(dialog: Dialog,ctx:Activity) {
    // install, taking over the id of the already installed extension if there is one
    root.findViewById<View>(R.id.btn0)
      .setOnClickListener {
          dialog.dismiss()
          if(old!=null){
            // With the old id set on the record, LitePal's save() updates the installed row
            // instead of inserting a second one.
            ql.id=old.id
            ql.assignBaseObjId(old.id.toInt())
          }
          ql.azTime=System.currentTimeMillis()
          ql.save()
          callback.invoke(ql,c2Home.isChecked)
      }

    // cancel
    root.findViewById<View>(R.id.btn1).setOnClickListener {
      dialog.dismiss()
      callback.invoke(null,false)
    }

    // install next to the existing extension under a new sign
    root.findViewById<View>(R.id.btn2)
      .setOnClickListener {
        dialog.dismiss()
        // A fresh random sign keeps this copy apart from the installed extension, which is left
        // untouched.
        ql.sign=ExtendUtils2.INSTANCE.createRandomId()
        ql.save()
        callback.invoke(ql,c2Home.isChecked)
      }

  }
}
