/*
 * Shows a Material bottom sheet as a dialog fragment and adjusts it once it starts. The sheet's
 * height is capped below the screen height, and in landscape it opens fully expanded. Window
 * insets are neutralised on the fragment view and every View above it. The host is cast to
 * ActivityContext on attach, and that context is read in onStart. One fragment-manager bundle
 * entry is dropped both when restoring and when saving state, and an optional callback runs on
 * each dismiss.
 */
package app.dialog

import cn.obsavan.ativitity.ActivityContext
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Surface
import android.view.View
import androidx.fragment.app.FragmentManager
import cn.obsavan.apps.data.AppData
import com.blankj.utilcode.util.ScreenUtils
import android.view.WindowInsets
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.tugoubutu.liulanqi.R

open class SheetDialog: BottomSheetDialogFragment() {

    lateinit var ctx: ActivityContext

    private val stateKey = "android:support:fragments"
    private var keepState = true

    /**
     * Adds the sheet under tag with container id NO_ID (0), so it is not placed in any layout;
     * commit() only schedules the transaction, so the dialog appears on a later frame.
     */
    fun showSheet(fragmentManager: FragmentManager, tag: String?) {
        val ft = fragmentManager.beginTransaction()
        ft.add(NO_ID, this, tag)
        ft.commit()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an ActivityContext, otherwise attaching throws ClassCastException;
        // onStart relies on ctx being set here.
        ctx = context as ActivityContext
    }

    override fun onStart() {
        super.onStart()
        val view = dialog
        if (view is BottomSheetDialog) {
            // The cap is the screen height minus AppData.screenDensity, for example 2000 - 3 =
            // 1997; the sheet is checked after layout and shrunk only if it is taller than this.
            val maxHeight = ScreenUtils.getScreenHeight() - AppData.screenDensity
            // material 1.4 has no BottomSheetBehavior max height: cap the sheet view once laid out
            view.findViewById<View>(R.id.design_bottom_sheet)?.let { sheet -> sheet.post { if (sheet.height > maxHeight) { sheet.layoutParams.height = maxHeight; sheet.requestLayout() } } }

            // ROTATION_0 matches no branch and stays 0, so degrees is 0, 90, 180 or 270.
            val rotation =ctx.getWindowManager().getDefaultDisplay().rotation
            var degrees = 0
            when (rotation) {
                Surface.ROTATION_90 -> degrees = 90
                Surface.ROTATION_180 ->  degrees = 180
                Surface.ROTATION_270 ->  degrees = 270
            }

            // 横屏，或屏幕宽度大于高度时展开
            if ((degrees != 0 && degrees != 180) || AppData.screenWidth > AppData.screenHeight) {
                // Runs for 90/270 rotation or a width greater than height: with a cap of 1000 the
                // peek height is 600 and the sheet starts expanded.
                view.behavior.setPeekHeight((maxHeight * 0.6).toInt())
                view.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
            }
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        try {
            // Walks from the fragment view up through its parents, giving each one the shared
            // pass-through insets listener; at the top the parent is not a View, so the cast
            // throws and the catch ends the walk.
            var v:View? = view
            while (v != null) {
                v.setOnApplyWindowInsetsListener(SheetInsetsListener.instance)
                v = v.parent as View?
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Drops the entry under stateKey before the superclass reads the bundle, so that saved
        // state is not restored into this fragment.
        savedInstanceState?.remove(stateKey)
        super.onCreate(savedInstanceState)
    }

    companion object {
        const val NO_ID = 0

    }

    var dismissListener: (() -> Unit)? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the superclass has handled the dismiss, on every dismiss while a listener is
        // set.
        dismissListener?.invoke()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // While keepState is true, the same entry is removed before saving, matching what onCreate
        // strips on restore.
        if(keepState) outState.remove(stateKey)
        super.onSaveInstanceState(outState)
    }
}

/** Hands window insets back untouched, so the sheet and its parents add no system-bar padding. */
class SheetInsetsListener : View.OnApplyWindowInsetsListener {
    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets = insets

    companion object {
        /**
         * Exposes the single shared instance as a static field, so Java callers can read it
         * directly.
         */
        @JvmField
        val instance = SheetInsetsListener()
    }
}
