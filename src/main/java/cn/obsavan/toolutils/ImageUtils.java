/*
 * Loads an image into an ImageView from a resource name, a bundled asset, a file url, an inline
 * base64 data url or any other string, and sets image tints. loadImage first paints the view
 * black, then picks a source by the url's prefix and, unless a mipmap resource is found, ends by
 * building a request aimed at the view.
 */
package cn.obsavan.toolutils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.f;
import com.bumptech.glide.load.engine.n_2;
import com.tugoubutu.liulanqi.R;

import java.io.IOException;

import kotlin.text.k_2;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import utils.ColorUtils;

public final class ImageUtils {
    public static final void loadImage(@NotNull final ImageView imageView, @NotNull final String url) {

        imageView.setImageResource(android.R.color.black);

        Context context = imageView.getContext();
        f requestBuilder;

        String fileSource = null;
        Bitmap dataSource = null;

        // For an img: url the name after those four characters is tried first as a mipmap
        // resource; getIdentifier returns 0 when no such resource exists.
        if (k_2.r(url, "img:", false, 2)) {
            n_2.h(context, "context");
            String substring = url.substring(4);
            n_2.h(substring, "this as java.lang.String).substring(startIndex)");
            int identifier = context.getResources().getIdentifier(substring, "mipmap", context.getPackageName());
            if (identifier != 0) {
                imageView.setImageResource(identifier);
                return;
            }

            boolean isWa = false;
            StringBuilder sb = new StringBuilder();
            sb.append("png/");
            String substring2 = url.substring(4);
            n_2.h(substring2, "this as java.lang.String).substring(startIndex)");
            sb.append(substring2);
            sb.append(".png");
            String sb2 = sb.toString();
            AssetManager assets = context.getAssets();

            try{
                // StringUtilsKt splits the built path at its last slash into a folder to list and
                // a file name to look for; a null folder falls back to the asset root with the
                // whole path as the name.
                String path = StringUtilsKt.substringBeforeLast(sb2,"/");
                String filename = sb2;
                if(path==null)
                    path="";
                else
                    filename = StringUtilsKt.substringAfterLast(sb2,"/");
                String[] pingng = assets.list(path);

                for(String m:pingng) {
                    if (n_2.b(m, filename.trim())) {
                        isWa = true;
                        break;
                    }
                }
            }catch (IOException e)
            {
                e.printStackTrace();
            }

            if (isWa){
                ImageRequestManager f2 = (ImageRequestManager) com.bumptech.glide.c_2.f(context);
                StringBuilder sb3 = new StringBuilder();
                sb3.append("file:///android_asset/png/");
                String substring3 = url.substring(4);
                n_2.h(substring3, "this as java.lang.String).substring(startIndex)");
                sb3.append(substring3);
                sb3.append(".png");
                requestBuilder =f2.loadString(sb3.toString());
            }else {
                // No mipmap and no asset match: the whole url, img: prefix included, becomes L.
                ImageRequest request = (ImageRequest) ((ImageRequestManager) com.bumptech.glide.c_2.f(context)).newRequest();
                // set the model directly on the request
                request.L = url;
                request.N = true;
                requestBuilder = request;
            }
        } else {
            if (k_2.r(url, "file://", false, 2)) {
                fileSource = url;
            }
            // Only the text after ;base64, is decoded; a decode error is printed and leaves
            // dataSource null.
            if (k_2.r(url, "data:image/", false, 2)) {
                try {
                    byte[] decode = Base64.decode(StringUtilsKt.substringAfter(url, ";base64,"), 0);
                    n_2.h(decode, "decode(cn.obsavan.too…ase64,\"), Base64.DEFAULT)");
                    dataSource = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            ImageRequestManager a = ColorUtils.getRequestManager(context);
            ImageRequest request = (ImageRequest) a.newRequest();
            // model: file path first, then decoded bitmap, else the original string
            request.L = fileSource == null ? dataSource != null ? dataSource : url : fileSource;
            request.N = true;
            // Only this branch applies Q with i_2.c before the view is attached.
            requestBuilder = request.Q(com.bumptech.glide.load.engine.i_2.c);

        }
        requestBuilder.J(imageView);
    }


    public static final void setImageTint(@Nullable final View view, final int n) {
        // A null view fails at setImageTintList, and a view that is not an ImageView fails at the
        // cast.
        final ImageView imageView = (ImageView) view;
        ColorStateList valueOf;
            // n is a packed ARGB color int, applied as one tint for every state.
            valueOf = ColorStateList.valueOf(n);
        imageView.setImageTintList(valueOf);
    }


    public static final int[] fletAttrs = {
            R.attr.fletBackground,
            R.attr.fletPadding,
            R.attr.fletPaddingBottom,
            R.attr.fletPaddingLeft,
            R.attr.fletPaddingRight,
            R.attr.fletPaddingTop,
            R.attr.fletTextAppearance
    };
}
