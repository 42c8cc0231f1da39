/*
 * Stacks items top to bottom from a first adapter position and a top offset, sizes each one to the
 * available width times a zoom scale, and shifts all of them sideways by one shared anchor offset.
 * Scrolling and zooming both call fillWithOffset, which recycles off-screen children, works out a
 * new firstPosition and scrollOffset that keep the screen filled, and reports whether existing
 * children must be remeasured. fillLayout then detaches every child and attaches views again from
 * those two fields downward. A main-looper handler runs the zoom frames, re-anchoring both offsets
 * around y=0 on each MSG_ZOOM. It needs the recycler stored by onLayoutChildren, so zooming has no
 * effect until one layout pass has run.
 */
package com.torvibex.zoom

import android.graphics.PointF
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.util.SparseArray
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

import animation.ZoomScroller

/**
 * The only message code zoomHandler acts on; any other code falls into an empty branch.
 */
const val MSG_ZOOM = 1

/**
 * Vertical position state is the pair firstPosition and scrollOffset, horizontal position is
 * anchorOffset, and every measurement reads zoomScale, so any of these must be set before
 * fillWithOffset and fillLayout run.
 */
class ZoomLayoutManager : RecyclerView.LayoutManager() {
    /**
     * After each fillWithOffset this is zero or negative; scrollVerticallyBy changes it first and
     * then lets fillWithOffset correct it.
     */
    private var scrollOffset = 0 //当前首个itemView的屏幕内的偏移量
    /**
     * fillWithOffset clamps this into 0..count-1 before measuring from it.
     */
    private var firstPosition = 0//当前首个itemView的位置

    /**
     * Stored once, on the first onLayoutChildren; the zoom handler will not rescale while this is
     * null.
     */
    private var recycler: RecyclerView.Recycler? = null

    /**
     * Multiplies the available width in measureChildWithZoom; horizontal scrolling is allowed only
     * while it is above 1.
     */
    private var zoomScale = 1f
    /**
     * Checked only by the zoom handler; when false, frames keep being scheduled but no scale is
     * applied.
     */
    var zoomEnabled = true

    //测量时记录itemView上下左右留出的空间
    private val visibleRect = Rect()
    /**
     * MIN_VALUE means unset; onLayoutChildren replaces it with U(). Each item is laid out with
     * this as its left edge.
     */
    private var anchorOffset = Int.MIN_VALUE

    /**
     * Scratch map shared by fillLayout and fillWithOffset and cleared after each use; its keys are
     * adapter positions, except in the off-screen recycling loops where they are child indexes.
     */
    private val attachedViews = SparseArray<View>()
    /**
     * The handler reads mCurr as the target scale, and the finished flag ends the frame loop.
     */
    private var zoomAnimation = ZoomScroller()

    /**
     * Used only by the scrollbar computations, for decorated start/end and total vertical space.
     */
    private var orientationHelper = OrientationHelper.createOrientationHelper(this, OrientationHelper.VERTICAL)

    //是否按itemView的实际尺寸计算滚动条
    private var useScrollRange = true

    //此处如果new Handler()默认使用的是当前线程的Looper
    //但如果当前线程没有Looper的话就会报错,详见Looper的源码
    private val zoomHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // One zoom frame: read the scroller, apply the new scale to the layout, and post the next
        // frame while the scroller is still running.
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_ZOOM -> {
                    // Taken before any work so the time this frame takes can be subtracted from
                    // the next delay.
                    val now = SystemClock.uptimeMillis()
                    // Drops any queued frame so at most one MSG_ZOOM is pending.
                    removeMessages(MSG_ZOOM)

                    //推进缩放动画，isZooming表示本轮动画是否有更新
                    val isZooming: Boolean
                    // Once the scroller is finished, no message is posted, so the loop stops until
                    // something sends MSG_ZOOM again.
                    if (zoomAnimation.finished) {
                        isZooming = false
                    } else {
                        val timePassed = (AnimationUtils.currentAnimationTimeMillis() - 0L).toInt()
                        if (timePassed < 0) {
                            zoomAnimation.mCurr = zoomAnimation.interpolator.getInterpolation(timePassed * 0f) * 0f + 0f
                        } else {
                            zoomAnimation.mCurr = 0f
                            zoomAnimation.finished = true
                        }
                        isZooming = true
                    }
                    if (isZooming) {
                        //取当前缩放比例
                        val currentZoomScale = zoomAnimation.mCurr
                        // The layout is rebuilt only when the scale actually changed, children
                        // exist and a layout pass has supplied the recycler; otherwise this frame
                        // only reschedules.
                        if (zoomEnabled && currentZoomScale != zoomScale && childCount != 0 && recycler != null) {
                            //累计y=0以上的高度，并取y=0处itemView的水平偏移
                            var rootY = 0
                            var middleY = 0
                            // Children are checked from the top, and the loop breaks at the first
                            // one whose decorated bottom reaches y=0 or below it.
                            for (i in 0 until childCount) {
                                val child = getChildAt(i)!!
                                val bottom = getDecoratedBottom(child).toFloat()
                                if (0f >= bottom) {
                                    rootY += Z(child) + z(child)
                                } else if (0f >= child.bottom) {
                                    rootY += Z(child) + (0f - child.bottom).toInt()
                                } else if (0f < child.top) {
                                    if (0f >= getDecoratedTop(child)) {
                                        rootY += (0f - getDecoratedTop(child)).toInt()
                                    }
                                } else {
                                    rootY += Z(child)
                                }
                                if (0f <= bottom) {//y=0处于child之内
                                    middleY = O(child)
                                    break
                                }
                            }
                            // Scales below 0.9 are raised to 0.9; for example, an mCurr of 0.5
                            // becomes 0.9.
                            val zoomScale = Math.max(currentZoomScale, 0.9f)

                            val firstChild = getChildAt(0)!!
                            val firstChildTop = getDecoratedTop(firstChild)
                            val firstPosition = getPosition(firstChild)
                            //以y=0处为基准，按缩放比例计算新的偏移量
                            val zoomChange=zoomScale/this@ZoomLayoutManager.zoomScale
                            // Keeps the point at depth rootY fixed and scales the distance from it
                            // to the first child's top; with rootY 40, firstChildTop -100 and
                            // ratio 2, this gives -40 - 60*2 = -160.
                            var scrollOffset = (0 -rootY.toFloat()-(0 - firstChildTop - rootY.toFloat()) * zoomChange).toInt()
                            // Same fixed-point scaling along the horizontal axis around middleY;
                            // each branch below either replaces or clamps this value.
                            var anchorOffset=(0 -middleY.toFloat()-(0 -this@ZoomLayoutManager.anchorOffset-middleY.toFloat()) *zoomChange).toInt()
                            //第一个itemView的顶部不能离开屏幕顶端
                            if (firstPosition == 0) {
                                // With position 0 on top, a positive offset would leave a gap
                                // above the first item, so the offset is capped at 0.
                                scrollOffset = Math.min(0, scrollOffset)
                            }
                            //计算缩放后的水平锚点
                            if (zoomScale == 1f) {
                                anchorOffset = U()
                            }
                            else if(zoomScale<1){
                                anchorOffset = (U() + (1-zoomScale)*(width - T() - S()) / 2).toInt()
                            }
                            else{
                                // The first child's width at the new scale, used as the content
                                // width for clamping.
                                val childWidth = (getDecoratedMeasuredWidth(firstChild)*zoomChange).toInt()
                                // The min then the max keep the left edge no further right than
                                // U() and the right edge no further left than width - paddingEnd;
                                // the max wins if the two conflict.
                                anchorOffset = Math.min(U(), anchorOffset)
                                anchorOffset = Math.max(anchorOffset, width - paddingEnd - childWidth)
                            }

                            // Must be stored before fillWithOffset, because measureChildWithZoom
                            // reads the field.
                            this@ZoomLayoutManager.zoomScale = zoomScale
                            val recycler = this@ZoomLayoutManager.recycler!!
                            // markView true forces existing children to be remeasured at the new
                            // scale during both measuring and layout.
                            val markAttachedViews = fillWithOffset(anchorOffset, scrollOffset, true, recycler, null)
                            fillLayout(markAttachedViews, recycler)
                        }
                        // Frames are spaced about 17 ms apart; a frame that took longer posts the
                        // next one at once.
                        val consumingTime = SystemClock.uptimeMillis() - now
                        if (consumingTime > 17) {
                            sendEmptyMessage(MSG_ZOOM)
                        } else {
                            sendEmptyMessageDelayed(MSG_ZOOM, (17 - consumingTime))
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * Uses the first child's left and right as the content extent and clamps dx so neither content
     * edge moves inside the padding; positive dx moves content left.
     */
    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler?, state: RecyclerView.State?): Int {
        val childCount = childCount
        if (childCount == 0) return 0
        val firstChild = getChildAt(0)!!
        val childLeft = getDecoratedLeft(firstChild)
        val childRight = getDecoratedRight(firstChild)
        var realDx = dx
        //如果itemview的总长度小于容器长度，则不做水平滚动
        if (childRight - childLeft <= width - T() - S()) return 0

        if (dx > 0) { //大于0为向左滚动
            val parentRight = width - paddingEnd

            if (childRight - dx < parentRight) {//itemView的右边缘不能滑进父控件内
                // For example, with childRight 1200, parentRight 1000 and dx 300, only 200 is
                // consumed.
                realDx = childRight - parentRight
            }
        } else { //小于0为向右滚动
            val parentLeft = U()

            if (childLeft - dx > parentLeft) {//itemView的左边缘不能滑进父控件内
                realDx = childLeft - parentLeft
            }
        }

        // anchorOffset is moved by the same amount passed to e0, so later layouts put items at the
        // scrolled position.
        anchorOffset -= realDx
        e0(-realDx)
        return realDx
    }

    /**
     * Out-of-range positions, or a call made before any child exists, are ignored; otherwise the
     * target is put at the top with zero offset, and then D0 is called.
     */
    override fun scrollToPosition(position: Int) {
        if (childCount == 0) return
        if (position >= 0 && position < itemCount) {
            firstPosition = position
            scrollOffset = 0
            D0()
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State, position: Int) {
        if (childCount == 0) return
        if (position >= 0 && position < state.itemCount) {
            val smoothScroller = object : LinearSmoothScroller(recyclerView.context) {
                // Only a vertical direction is given, found by comparing the target with the first
                // visible child's position.
                override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                    val firstItem = getPosition(getChildAt(0)!!)
                    val direction = if (targetPosition < firstItem) -1 else 1
                    return PointF(0F, direction.toFloat())
                }
            }
            smoothScroller.targetPosition = position
            startSmoothScroll(smoothScroller)
        }
    }

    /**
     * Horizontal scrolling is available only while zoomed in past 1.
     */
    override fun canScrollHorizontally(): Boolean {
        return zoomScale > 1
    }

    override fun canScrollVertically(): Boolean {
        return true
    }

    /**
     * Clamps dy against the first and last children, then applies it through f0, scrollOffset and
     * a full fill and relayout. Positive dy moves content up.
     */
    override fun scrollVerticallyBy(dy: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        if (childCount == 0) return 0
        val firstView = getChildAt(0)!!
        val lastView = getChildAt(childCount - 1)!!

        val viewTop = getDecoratedTop(firstView)
        val viewBottom = getDecoratedBottom(lastView)

        val stateItemCount = state.itemCount
        var realDy = dy
        //向上滚动
        if (realDy > 0) {
            //如果最后一个child的bottom<父view的bottom 说明不满一屏不用滚动
            if (viewBottom < height) {
                realDy = 0
            } else {
                //如果滚动以后屏幕没有填满且为最后的child
                if (viewBottom - realDy < height && getPosition(lastView) + 1 >= stateItemCount) {
                    // Stops at the end of the list; with viewBottom 1100, height 1000 and dy 300,
                    // realDy becomes 100.
                    realDy = viewBottom - height
                }
            }
        } else {
            //向下滚动
            if (viewTop - realDy > 0) {
                //如果是第一个view则top应该顶在上端
                if (getPosition(firstView) - 1 < 0) {
                    // At position 0 the top may go no lower than y=0; with viewTop -50 and dy -80,
                    // realDy becomes -50.
                    realDy = viewTop
                }
            }
        }
        if (realDy != 0) {
            f0(-realDy)
            scrollOffset += -realDy
            // markView is false here, so existing children keep their measurements unless they
            // request layout.
            fillLayout(fillWithOffset(anchorOffset, scrollOffset, false, recycler, state), recycler)
        }
        return realDy
    }

    /**
     * Without useScrollRange the offset is the first position, reported as 1 when position 0 is
     * partly scrolled off. With it, the offset is estimated from the average visible item height.
     */
    override fun computeVerticalScrollOffset(state: RecyclerView.State): Int {
        if (childCount == 0 || state.itemCount == 0) return 0
        val child = getChildAt(0) ?: return 0
        val child2 = getChildAt(childCount - 1) ?: return 0
        var result: Int
        val firstItemPosition = Math.max(0, getPosition(child))
        if (!useScrollRange) {
            if (firstItemPosition == 0 && orientationHelper.getDecoratedStart(child) < 0) {
                result = 1
            } else {
                result = firstItemPosition
            }
        } else {
            val endAfterPadding = orientationHelper.getDecoratedEnd(child2)
            val startAfterPadding = orientationHelper.getDecoratedStart(child)
            val viewSpan = endAfterPadding - startAfterPadding
            //按可见itemView的平均高度估算已滚动的距离
            val avgPositionSize = viewSpan.toFloat() / (getPosition(child2) - getPosition(child) + 1)

            val currentScrollSize = firstItemPosition * avgPositionSize

            //child第一个view的偏移量相对可见范围最上边
            val firstChildOffsetRelateRangeStart = orientationHelper.startAfterPadding - startAfterPadding
            // Example: a span of 1000 over 5 visible items gives an average of 200; first position
            // 10 with its start at -50 and zero padding gives 2000 + 50 = 2050.
            result = Math.rint((currentScrollSize + firstChildOffsetRelateRangeStart).toDouble()).toFloat().toInt()
        }
        return result
    }

    /**
     * Range is the item count, or the average visible item height times the item count; it uses
     * the same average as the offset so the two stay consistent.
     */
    override fun computeVerticalScrollRange(state: RecyclerView.State): Int {
        if (childCount == 0 || state.itemCount == 0) return 0
        val child = getChildAt(0) ?: return 0
        val child2 = getChildAt(childCount - 1) ?: return 0
        return if (!useScrollRange) {
            state.itemCount
        } else {
            val endAfterPadding = orientationHelper.getDecoratedEnd(child2)
            val startAfterPadding = orientationHelper.getDecoratedStart(child)
            val viewSpan = endAfterPadding - startAfterPadding
            val avgPositionSize = viewSpan.toFloat() / (getPosition(child2) - getPosition(child) + 1)
            (avgPositionSize * state.itemCount).toInt()
        }
    }

    /**
     * Extent is the number of visible items, or the visible span capped at the helper's total
     * space.
     */
    override fun computeVerticalScrollExtent(state: RecyclerView.State): Int {
        if (childCount == 0 || state.itemCount == 0) return 0
        val child = getChildAt(0) ?: return 0
        val child2 = getChildAt(childCount - 1) ?: return 0
        var result: Int
        if (!useScrollRange) {
            result = getPosition(child2) - getPosition(child) + 1
        } else {
            val endAfterPadding = orientationHelper.getDecoratedEnd(child2)
            val startAfterPadding = orientationHelper.getDecoratedStart(child)
            val viewSpan = endAfterPadding - startAfterPadding
            result = Math.min(orientationHelper.totalSpace, viewSpan)
        }
        return result
    }

    /**
     * measureChildWithZoom takes the height-to-width ratio from these layout params, so they
     * affect item height.
     */
    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams {
        return RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Empty adapter: resets position and offset and calls t(recycler) without filling.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (state.itemCount == 0) {
            firstPosition = 0
            scrollOffset = 0
            t(recycler)
            return
        }
        if (this.recycler == null) {
            this.recycler = recycler
        }
        // Sets the horizontal anchor only on the first layout, so later layouts keep the
        // horizontal scroll and zoom position.
        if (anchorOffset == Int.MIN_VALUE) {
            anchorOffset = U()
        }
        // Recomputes firstPosition and scrollOffset before the children are handled, and
        // fillLayout then reads them.
        val markAttachedViews = fillWithOffset(anchorOffset, scrollOffset, false, recycler, state)
        //分离一次remove但保留，快速回收
        t(recycler)
        fillLayout(markAttachedViews, recycler)
    }

    /**
     * Position and offset are reset, but anchorOffset and zoomScale carry over to the new adapter.
     */
    override fun onAdapterChanged(oldAdapter: RecyclerView.Adapter<*>?, newAdapter: RecyclerView.Adapter<*>?) {
        //移除所有子view
        removeAllViews()
        firstPosition = 0
        scrollOffset = 0
    }

    //从firstPosition和scrollOffset开始由上到下依次布局itemView，未用到的itemView被回收
    private fun fillLayout(markAttachedViews: Boolean, recycler: RecyclerView.Recycler) {
        // Maps current children by adapter position so matching views can be attached again
        // instead of rebound.
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)!!
            val position = getPosition(itemView)
            attachedViews.put(position, itemView)
        }

        //先将所有itemView从RecyclerView中分离
        for (i in 0 until attachedViews.size()) {
            val itemView = attachedViews.valueAt(i)
            detachView(itemView)
        }

        var pos = scrollOffset
        var layoutPos = firstPosition
        var itemView: View

        // Stops once the next top reaches the bottom edge or the adapter runs out, so at most one
        // partly hidden item sits at the bottom.
        while (pos < height && layoutPos < itemCount) {
            val recycled = attachedViews.get(layoutPos)
            if (recycled != null) {
                attachedViews.remove(layoutPos)
                itemView = recycled
                //重新添加到recyclerView中
                f(itemView, -1)
                // Reused views keep their old size and place unless remeasuring is forced or they
                // asked for layout.
                if (markAttachedViews || itemView.isLayoutRequested) {//如果布局已经请求
                    measureChildWithZoom(itemView, 0, 0)
                    d0(itemView, anchorOffset, pos, anchorOffset + getDecoratedMeasuredWidth(itemView), pos + getDecoratedMeasuredHeight(itemView))
                }
            } else {
                itemView = recycler.getViewForPosition(layoutPos)
                c(itemView)
                measureChildWithZoom(itemView, 0, 0)
                // New views always get a full measure and layout, with their left edge at
                // anchorOffset and their top at pos.
                d0(itemView, anchorOffset, pos, anchorOffset + getDecoratedMeasuredWidth(itemView), pos + getDecoratedMeasuredHeight(itemView))
            }
            pos += getDecoratedMeasuredHeight(itemView)
            layoutPos++
        }

        // Detached views that were not placed again in the pass above are handed to A0 with the
        // recycler.
        for (i in 0 until attachedViews.size()) {
            val itemView = attachedViews.valueAt(i)
            A0(itemView, recycler)
        }
        attachedViews.clear()
    }

    //offset为首个itemView顶部的偏移量，anchorOffset为itemView水平方向的偏移量
    //根据offset重新计算firstPosition和scrollOffset，返回是否需要重新测量已有的itemView
    private fun fillWithOffset(anchorOffset: Int, offset: Int, markView: Boolean, recycler: RecyclerView.Recycler, state: RecyclerView.State?): Boolean {
        var mMarkView = markView
        this.anchorOffset = anchorOffset
        var newScrollOffset = 0
        var newFirstPosition: Int

        //首先回收完全滑出屏幕上方的itemView
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)
            if (itemView != null) {
                if (getDecoratedBottom(itemView) > 0) break
                attachedViews.put(i, itemView)
            }
        }

        //再回收完全滑出屏幕下方的itemView
        for (i in childCount - 1 downTo 0) {
            val itemView = getChildAt(i)
            if (itemView != null) {
                if (getDecoratedTop(itemView) < height) break
                attachedViews.put(i, itemView)
            }
        }
        // Both groups of off-screen children are passed to A0 before anything else is measured.
        for (i in 0 until attachedViews.size()) {
            A0(attachedViews.valueAt(i), recycler)
        }
        attachedViews.clear()

        val firstChild = getChildAt(0)
        val lastChild = getChildAt(childCount - 1)
        if (firstChild != null && lastChild != null) {
            val top = getDecoratedTop(firstChild)
            val bottom = getDecoratedBottom(lastChild)
            // Screen already covered, with the same top and first position: the fields are left
            // unchanged and markView is returned as given.
            if (top <= 0 && bottom >= height && offset == top && firstPosition == getPosition(firstChild)) {
                //屏幕已填满且位置未变，无需重新计算
                return mMarkView
            }
        }

        //按position记录当前的child，测量时复用
        for (i in 0 until childCount) {
            val itemView = getChildAt(i)
            if (itemView != null) {
                attachedViews.put(getPosition(itemView), itemView)
            }
        }
        // The zoom handler passes no state, so the adapter's itemCount is used in that case.
        val count = state?.itemCount ?: itemCount

        if (firstPosition >= count) {
            firstPosition = count - 1
        }
        if (firstPosition < 0) {
            firstPosition = 0
        }

        // Top at or above the screen top: measure downward until the screen is full, then upward
        // if the items below are too short.
        if (offset <= 0) {
            val start = firstPosition
            var top = offset
            var bottom = offset
            var index = start
            var lastIndex = start
            //从firstPosition开始向下测量，直到填满屏幕
            while (bottom < height && index < count) {
                val itemView = attachedViews.get(index)
                if (itemView == null) {
                    val newView = recycler.getViewForPosition(index)
                    measureChildWithZoom(newView, 0, 0)
                    bottom += getDecoratedMeasuredHeight(newView)
                    recycler.recycleView(newView)
                } else {
                    // Attached views are remeasured only when markView is set; otherwise their
                    // current measured height counts.
                    if (mMarkView) {
                        measureChildWithZoom(itemView, 0, 0)
                    }
                    bottom += getDecoratedMeasuredHeight(itemView)
                }
                lastIndex = index
                index++
            }
            //不够一屏时继续向上测量
            var above = start - 1
            newFirstPosition = start
            while (bottom - top < height && above >= 0) {
                val itemView = attachedViews.get(above)
                if (itemView == null) {
                    val newView = recycler.getViewForPosition(above)
                    measureChildWithZoom(newView, 0, 0)
                    top -= getDecoratedMeasuredHeight(newView)
                    recycler.recycleView(newView)
                } else {
                    if (mMarkView) {
                        measureChildWithZoom(itemView, 0, 0)
                    }
                    top -= getDecoratedMeasuredHeight(itemView)
                }
                newFirstPosition = above
                above--
            }
            // Even all items together do not fill the screen: the earliest measured position goes
            // on top with offset 0, and a relayout is forced.
            if (bottom - top < height) {//所有itemView加起来也不满一屏
                mMarkView = true
            } else {
                // Pins the content end to the screen bottom so no gap is left below the last item.
                if (bottom < height) {
                    mMarkView = true
                    bottom = height
                }
                //从屏幕底部向上倒推首个itemView
                newFirstPosition = lastIndex + 1
                do {
                    newFirstPosition--
                    var itemView = attachedViews.get(newFirstPosition)
                    if (itemView == null) {
                        itemView = recycler.getViewForPosition(newFirstPosition)
                        measureChildWithZoom(itemView, 0, 0)
                        recycler.recycleView(itemView)
                    }
                    bottom -= getDecoratedMeasuredHeight(itemView)
                } while (bottom > 0)
                newScrollOffset = bottom
            }
        } else if (offset >= height) {//首个itemView的顶部在屏幕下方
            //先向上测量
            var index = firstPosition
            var top = offset
            var above = index - 1
            newFirstPosition = index
            while (top > 0 && above >= 0) {
                val itemView = attachedViews.get(above)
                if (itemView == null) {
                    val newView = recycler.getViewForPosition(above)
                    measureChildWithZoom(newView, 0, 0)
                    top -= getDecoratedMeasuredHeight(newView)
                    recycler.recycleView(newView)
                } else {
                    if (mMarkView) {
                        measureChildWithZoom(itemView, 0, 0)
                    }
                    top -= getDecoratedMeasuredHeight(itemView)
                }
                newFirstPosition = above
                above--
            }
            //再向下
            var bottom = offset
            while (bottom - top < height && index < count) {
                val itemView = attachedViews.get(index)
                if (itemView == null) {
                    val newView = recycler.getViewForPosition(index)
                    measureChildWithZoom(newView, 0, 0)
                    bottom += getDecoratedMeasuredHeight(newView)
                    recycler.recycleView(newView)
                } else {
                    if (mMarkView) {
                        measureChildWithZoom(itemView, 0, 0)
                    }
                    bottom += getDecoratedMeasuredHeight(itemView)
                }
                index++
            }
            // If y=0 is still uncovered or the height is still short, offset stays 0 at the
            // earliest position reached, and a relayout is forced.
            if (bottom - top < height || top > 0) {
                mMarkView = true
            } else {
                newScrollOffset = top
            }
        } else {//首个itemView的顶部在屏幕内
            //先向上测量
            var index = firstPosition
            var top = offset
            var above = index - 1
            newFirstPosition = index
            while (top > 0 && above >= 0) {
                val itemView = attachedViews.get(above)
                if (itemView == null) {
                    val newView = recycler.getViewForPosition(above)
                    measureChildWithZoom(newView, 0, 0)
                    top -= getDecoratedMeasuredHeight(newView)
                    recycler.recycleView(newView)
                } else {
                    if (mMarkView) {
                        measureChildWithZoom(itemView, 0, 0)
                    }
                    top -= getDecoratedMeasuredHeight(itemView)
                }
                newFirstPosition = above
                above--
            }
            // The gap above is filled; now check that the items below reach the screen bottom.
            if (top <= 0) {
                //再向下
                var bottom = offset
                var lastIndex = index
                while (bottom < height && index < count) {
                    val itemView = attachedViews.get(index)
                    if (itemView == null) {
                        val newView = recycler.getViewForPosition(index)
                        measureChildWithZoom(newView, 0, 0)
                        bottom += getDecoratedMeasuredHeight(newView)
                        recycler.recycleView(newView)
                    } else {
                        if (mMarkView) {
                            measureChildWithZoom(itemView, 0, 0)
                        }
                        bottom += getDecoratedMeasuredHeight(itemView)
                    }
                    lastIndex = index
                    index++
                }
                if (bottom >= height) {
                    newScrollOffset = top
                } else {
                    //下方不满一屏，从屏幕底部向上倒推首个itemView
                    var remaining = height
                    newFirstPosition = lastIndex + 1
                    do {
                        newFirstPosition--
                        val itemView = attachedViews.get(newFirstPosition)
                        if (itemView == null) {
                            val newView = recycler.getViewForPosition(newFirstPosition)
                            measureChildWithZoom(newView, 0, 0)
                            remaining -= getDecoratedMeasuredHeight(newView)
                            recycler.recycleView(newView)
                        } else {
                            if (mMarkView) {
                                measureChildWithZoom(itemView, 0, 0)
                            }
                            remaining -= getDecoratedMeasuredHeight(itemView)
                        }
                    } while (remaining > 0 && newFirstPosition > 0)
                    if (remaining <= 0) {
                        newScrollOffset = remaining
                    }
                    mMarkView = true
                }
            } else {
                // Even position 0 ends below y=0, so the list starts at 0 with offset 0 and a
                // relayout is forced.
                mMarkView = true
            }
        }
        // Commits the new anchor point that fillLayout reads next.
        scrollOffset = newScrollOffset
        firstPosition = newFirstPosition
        attachedViews.clear()
        return mMarkView
    }

    /**
     * Width is the parent width minus T(), S(), margins, widthUsed and the visibleRect sides
     * filled by g(), times zoomScale. Height keeps the layout params' height-to-width ratio.
     */
    private fun measureChildWithZoom(child: View, widthUsed: Int, heightUsed: Int) {
        val params = child.layoutParams as RecyclerView.LayoutParams
        g(child, visibleRect)

        val childWidth = ((width - (T() + S() + params.leftMargin + params.rightMargin) - (widthUsed + visibleRect.left + visibleRect.right))* zoomScale).toInt()
        // For example, params of 300x200 and a childWidth of 900 give a height of 1350.
        val childHeight = (params.height / params.width.toFloat() * childWidth).toInt()
        val widthSpec = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY)
        val heightSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
        // Measuring is skipped only when the cache is enabled, no layout was requested, and the
        // current size already matches both exact specs.
        var unspecified = !child.isLayoutRequested && isMeasurementCacheEnabled
        if (unspecified) {
            unspecified = isMeasureValid(child.width, widthSpec, params.width)
        }
        if (unspecified) {
            unspecified = isMeasureValid(child.height, heightSpec, params.height)
        }
        if (!unspecified) {
            child.measure(widthSpec, heightSpec)
        }
    }

    // Check if the measured size fits within the spec constraints.
    private fun isMeasureValid(childSize: Int, spec: Int, dim: Int): Boolean {
        val specMode = View.MeasureSpec.getMode(spec)
        val specSize = View.MeasureSpec.getSize(spec)
        if (dim > 0 && childSize != dim) return false
        when (specMode) {
            View.MeasureSpec.UNSPECIFIED ->
                //无限定状态，不用关心大小
                return true
            View.MeasureSpec.AT_MOST ->
                //表示子布局限制在一个最大值内，即specSize，只要childSize不超过specSize 即为valid
                return specSize >= childSize
            View.MeasureSpec.EXACTLY ->
                //确切大小，不管子布局多大，最终大小都为specSize
                return specSize == childSize
            else-> return false
        }
    }
}
