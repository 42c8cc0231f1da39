/*
 * A callable that App.withActivity runs with an ActivityContext to build the floating player
 * window. On the first run it caches the WindowManager and creates a DkPlayer whose state handler
 * maps player states to exit, hide and show. It then configures an EasyFloat builder with
 * layout_float, the "floatplayer" tag and the saved drag offset. The builder creates the window,
 * asks for overlay permission, or reports a failure. When the layout is inflated, onViewReady
 * gives the frame to FloatPlayerUtils and inserts the player. Finally it installs the resize
 * listener and runs the caller's listener.
 */
package cn.obsavan.apps.utils

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import cn.obsavan.ativitity.ActivityContext
import cn.obsavan.apps.conf.SetupPreferences
import cn.obsavan.dkplayer.DkPlayer
import cn.obsavan.dkplayer.StateChangeAdapter
import cn.obsavan.page.ivue.videoplayer.VideoPlayerSettings
import cn.obsavan.utils.ViewUtils
import com.lzf.easyfloat.EasyFloat
import com.lzf.easyfloat.core.FloatingWindowManager
import com.lzf.easyfloat.enums.ShowPattern
import com.lzf.easyfloat.interfaces.OnFloatCallbacks
import com.lzf.easyfloat.interfaces.OnInvokeView
import com.lzf.easyfloat.permission.PermissionFragment
import com.lzf.easyfloat.permission.PermissionUtils
import com.lzf.easyfloat.widget.ParentFrameLayout
import com.tugoubutu.liulanqi.R
import java.lang.ref.WeakReference

/**
 * The listener defaults to a no-op. It runs synchronously at the end of invoke.
 */
internal class FloatStartAction(private val listener:()->Unit = {}) : (ActivityContext) -> Unit {

    override fun invoke(it: ActivityContext) {
        // Only the WindowManager from the first context is kept. Later runs reuse it.
        if(FloatPlayerUtils.windowManager == null){
            FloatPlayerUtils.windowManager = it.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        }

        // The player is created only when none is set. start(play) assigns one beforehand, so that
        // player is kept.
        if(FloatPlayerUtils.player == null) {
            FloatPlayerUtils.player = DkPlayer(it, VideoPlayerSettings(object :
                StateChangeAdapter() {
                //-1、10：退出；11：隐藏浮窗；12：显示浮窗
                override fun onStateChange(state: Int) {
                    when (state) {
                        -1, 10 -> FloatPlayerUtils.exit()

                        11 -> {
                            FloatingWindowManager.setVisible(
                                visible = false,
                                tag = "floatplayer",
                                remove = false
                            )
                        }

                        // The player is re-added only when the container is empty, so the same
                        // view is not added twice.
                        12 -> {
                            FloatingWindowManager.setVisible(
                                visible = true,
                                tag = "floatplayer",
                                remove = true
                            )

                            if (FloatPlayerUtils.container?.childCount == 0)
                                FloatPlayerUtils.container?.addView(FloatPlayerUtils.player)
                        }

                    }
                }
            }))
            FloatPlayerUtils.player!!.controller.setTinyScreen(true)
        }

        val weakReference=WeakReference(it)

        val builder = EasyFloat.Builder(it)
        val config = builder.config
        config.layoutId = R.layout.layout_float
        // The library calls this with the inflated layout view, which leads to onViewReady.
        config.invokeView = OnInvokeView { view -> onViewReady(view) }
        // The float root matches its parent. The visible size comes from applySize setting the
        // container's params.
        config.showPattern = ShowPattern.ALL_TIME
        config.dragEnable = true
        config.widthMatch = true
        config.heightMatch = true
        config.callbacks = object : OnFloatCallbacks {
            override fun createdResult(isCreated: Boolean, msg: String?, view: View?) {
            }

            override fun show(view: View) {
            }

            override fun hide(view: View) {
            }

            override fun dismiss() {
            }

            override fun touchEvent(view: View, event: MotionEvent) {
            }

            override fun drag(view: View, event: MotionEvent) {
            }

            override fun dragEnd(view: View) {
                // The position saved here is read back as offsetPair the next time the window is
                // built.
                SetupPreferences.putInt("floatOffsetX", ViewUtils.getFloatX(view).toInt())
                SetupPreferences.putInt("floatOffsetY", ViewUtils.getFloatY(view).toInt())
            }
        }
        config.floatTag = "floatplayer"
        // With no animator provider, dismissFloat takes its immediate-dismiss branch.
        config.animatorProvider = null
        val offsetX = SetupPreferences.getInt("floatOffsetX", 0)
        val offsetY = SetupPreferences.getInt("floatOffsetY", 0)
        config.gravity = 0
        config.offsetPair = Pair(offsetX, offsetY)

        if (config.layoutId == null) {
            builder.onCreateFailed("No layout exception. You need to set up the layout file.")
        } else {
            //这些显示模式需要先在 Application 中初始化
            val needsInit = when (config.showPattern) {
                ShowPattern.CURRENT_ACTIVITY -> false
                ShowPattern.FOREGROUND, ShowPattern.BACKGROUND -> true
                ShowPattern.ALL_TIME -> config.filterSet.isNotEmpty()
            }
            if (!needsInit) {
                // This pattern attaches the float inside the activity's content frame instead of a
                // separate window, using gravity only when no location pair was given.
                if (config.showPattern == ShowPattern.CURRENT_ACTIVITY) {
                    if (it is Activity) {
                        val layout = it.window.decorView.findViewById<View>(android.R.id.content) as FrameLayout
                        val floatContainer = ParentFrameLayout(it)
                        floatContainer.tag = config.floatTag ?: it.componentName.className
                        val params = FrameLayout.LayoutParams(
                            if (config.widthMatch) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT,
                            if (config.heightMatch) FrameLayout.LayoutParams.MATCH_PARENT else FrameLayout.LayoutParams.WRAP_CONTENT
                        )
                        if (config.locationPair == Pair(0, 0)) {
                            params.gravity = config.gravity
                        }
                        floatContainer.layoutParams = params
                        floatContainer.setFloatConfig(config)
                        layout.addView(floatContainer)
                        config.layoutView = floatContainer
                        config.callbacks?.createdResult(true, null, floatContainer)
                    } else {
                        builder.onCreateFailed("Context exception. Activity float need to pass in a activity context.")
                    }
                } else if (PermissionUtils.hasPermission(it)) {
                    builder.createWindow()
                } else if (it is Activity) {
                    PermissionFragment.pendingBuilder = builder
                    // commitAllowingStateLoss avoids an exception if the activity has already
                    // saved its state.
                    it.fragmentManager.beginTransaction().add(PermissionFragment(), it.localClassName)
                        .commitAllowingStateLoss()
                } else {
                    builder.onCreateFailed("Context exception. Request Permission need to pass in a activity context.")
                }
            } else {
                builder.onCreateFailed("Uninitialized exception. You need to initialize in the application.")
            }
        }

        // This listener is replaced on every run. A resize saves the width and height, and
        // applySize then clamps them and pushes them to the views. Example: a 100 px width comes
        // back from applySize as 160 dp.
        FloatPlayerUtils.player?.controller?.windowSizeChangeListener = { width, height ->
            FloatPlayerUtils.setWidth(width)
            FloatPlayerUtils.floatHeight = height
            SetupPreferences.putInt("floatHeight", height)
            FloatPlayerUtils.applySize(FloatPlayerUtils)
        }

        // This runs whether or not the window was created or is still waiting on permission, so
        // the caller's playUrl and show do not wait for the window.
        listener()
    }

    companion object {
        /**
         * A null view is ignored. Otherwise the view is cast to FrameLayout, cleared, and given
         * the shared player, and applySize then sizes everything.
         */
        fun onViewReady(view: View?) {
            view ?: return
            val container = view as FrameLayout
            FloatPlayerUtils.container = container
            container.removeAllViews()
            container.addView(FloatPlayerUtils.player)
            FloatPlayerUtils.applySize(FloatPlayerUtils)
        }
    }
}
