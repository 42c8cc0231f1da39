package com.ailiwean.core.view.style1;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.ailiwean.core.Result;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

/**
 * Stand-in for ailiwean's Android-Zxing-Scan scan view (not on Maven Central). Subclasses get
 * decoded codes through resultBack (camera) and resultBackFile (an image file). This replacement
 * has no camera preview: synchLifeStart only records the activity; parseFile decodes a picture
 * with ZXing.
 */
public abstract class NBZxingView extends FrameLayout {

    private FragmentActivity activity;

    public NBZxingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** A code read by the camera. */
    public abstract void resultBack(Result content);

    /** The code read from a file, or null when there is none. */
    public abstract void resultBackFile(com.google.zxing.Result content);

    /** Ties the scanner to the activity's lifecycle. */
    public void synchLifeStart(FragmentActivity activity) {
        this.activity = activity;
    }

    /** Decodes the picture at path and hands the result (or null) to resultBackFile. */
    public void parseFile(String path) {
        com.google.zxing.Result result = null;
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            try {
                result = new MultiFormatReader().decode(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
            } catch (Exception e) {
                result = null;
            }
        }
        resultBackFile(result);
    }

    public void onDestroy() {
        activity = null;
    }
}
