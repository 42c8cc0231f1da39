/*
 * Runs a QR scan screen and returns the decoded text to the caller with result code 11. The text
 * can come from the live scanner view or from an image chosen through pickBtnCallback. A chosen
 * image comes back via onActivityResult under request code 1 and is handed to the same scanner's
 * parseFile. Both paths end in the view's callback, which sets the result and closes the activity.
 */
package cn.obsavan.ativitity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.App
import cn.obsavan.page.settings.FvCusScan
import com.tugoubutu.liulanqi.R
import com.gyf.immersionbar.ImmersionBar

class ScanActivity : ActivityContext(){
    lateinit var mZxingView: FvCusScan
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode==1 && resultCode== Activity.RESULT_OK){
            // Only the first selected path is used, and the code assumes both the intent and the
            // list are present.
            val path: String = data!!.getStringArrayListExtra("extra_result_selection_path")!![0]
            val scan = mZxingView
            try {
                scan.parseFile(path)
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed parse still goes through the callback, so the caller receives an empty
                // string under code 11 instead of a cancelled result.
                scan.callback?.invoke("")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        App.setCurrentActivity(this)
        val bar = ImmersionBar.with(this)
        bar.statusBarDarkFont(false, 0.2f)
        bar.navigationBarDarkIcon(false, 0.2f)
        // The bars use light icons on black, and the content draws under them because
        // fitsSystemWindows is off.
        bar.fitsSystemWindows(false)
        bar.barColorInt(getColor(android.R.color.black))
        bar.init()

        mZxingView = findViewById<View>(R.id.zxingview) as FvCusScan
        mZxingView.synchLifeStart(this)
        mZxingView.callback={
            val data=Intent()
            data.putExtra("result",it)
            setResult(11, data)
            finish()
        }

        findViewById<View>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.btnLocalPic).setOnClickListener {
            // Request code 1 here must match the check in onActivityResult.
            pickBtnCallback(null,1)
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Exceptions from the scanner's cleanup are swallowed, so closing the activity cannot
        // crash on teardown.
        try {
            if (::mZxingView.isInitialized) {
                mZxingView.onDestroy()
            }
        } catch (e: Exception) {
        }
    }
}
