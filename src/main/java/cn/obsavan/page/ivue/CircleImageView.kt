/*
 * Draws its image as a filled circle. onMeasure forces a square size and stores half the side in
 * radius, and onDraw uses that radius to scale the drawable's bitmap through a shader and paint a
 * circle centered at (radius, radius). onDraw never calls super, so the normal ImageView drawing
 * is replaced. Before the first measure, radius is 0 and the circle has zero size. Any exception
 * while drawing is printed, and an error image is set instead.
 */
package cn.obsavan.page.ivue

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.tugoubutu.liulanqi.R

open class CircleImageView : AppCompatImageView {
    private var radius: Int = 0
    private var paint: Paint? = null
    private var scale: Float = 0.toFloat()

    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs) {}

    override fun onDraw(canvas: Canvas) {
        try {
            if (drawable == null) return

            paint = Paint()
            //drawable转bitmap
            val drawable: Drawable = drawable
            var bitmap: Bitmap? = null
            if (drawable is BitmapDrawable) {
                bitmap = drawable.bitmap
            } else {
                val intrinsicWidth = drawable.intrinsicWidth
                val intrinsicHeight = drawable.intrinsicHeight
                // A drawable with a zero intrinsic side can't be rasterized into a bitmap, so
                // nothing is drawn.
                if (intrinsicWidth == 0 || intrinsicHeight == 0)
                    return
                bitmap = Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
                val canvas1 = Canvas(bitmap!!)
                drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                drawable.draw(canvas1)
            }
            if (bitmap == null)
                return
            val bitmapShader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // Maps the bitmap's shorter side onto the diameter. For example, radius 50 and a
            // 200x400 bitmap give 100/200 = 0.5. The shader starts at the origin, so the circle
            // shows the bitmap's top-left square, not its center.
            scale = radius * 2.0f / Math.min(bitmap.height, bitmap.width)
            val matrix = Matrix()
            matrix.setScale(scale, scale)
            bitmapShader.setLocalMatrix(matrix)
            paint!!.shader = bitmapShader
            //圆心x，y半径，画笔
            canvas.drawCircle(radius.toFloat(), radius.toFloat(), radius.toFloat(), paint!!)

        } catch (e: Exception) {
            e.printStackTrace()
            setImageResource(R.mipmap.pic_error)
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        //设置自己，始终保持正方形
        var min = Math.min(measuredWidth, measuredHeight)//计算长宽中的小的一个
        // The smaller measured side sets both the size and the radius. For example, 120x80 gives
        // an 80x80 view with radius 40.
        radius = min / 2
        setMeasuredDimension(min, min)//设置宽高为一致
    }
}
