/*
 * Request manager that makes every builder it hands out a GlideOptions and every applied option
 * set an AppRequestOptions. The load helpers start from c(), the drawable builder, set the model
 * on it and return it cast to GlideOptions. The casts hold because builders are created in a().
 * i() wraps options of any other type before the superclass sees them.
 */
package cn.obsavan.toolutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.g_2;
import com.bumptech.glide.request.d_2;

import y3.f;
import y3.k_2;
import y3.l_2;

public class ImageRequestManager extends g_2 {
  public ImageRequestManager(com.bumptech.glide.c_2 glide, f lifecycle, k_2 treeNode, Context context) {
    super(glide, lifecycle, treeNode, new l_2(), glide.n, context);
  }

  public GlideOptions<Drawable> loadObject(Object obj) {
    com.bumptech.glide.f<Drawable> builder = c();
    builder.L(obj);
    return (GlideOptions) builder;
  }

  public GlideOptions<Drawable> loadString(String s) {
    com.bumptech.glide.f<Drawable> builder = c();
    builder.M(s);
    return (GlideOptions) builder;
  }

  @Override
  public void i(d_2 run) {
    d_2 options = run;
    if (!(run instanceof AppRequestOptions)) {
      // Options already of the app type pass straight through; others are copied onto a fresh
      // AppRequestOptions.
      options = new AppRequestOptions().applyOptions(run);
    }
    super.i(options);
  }

  @Override
  public GlideOptions<Bitmap> b() {
    return (GlideOptions) super.b();
  }

  @Override
  public com.bumptech.glide.f c() {
    return (GlideOptions) super.c();
  }

  @Override
  public com.bumptech.glide.f d() {
    return (GlideOptions) a(w3.c_2.class).a(g_2.s);
  }

  @Override
  public com.bumptech.glide.f f(Uri uri) {
    com.bumptech.glide.f<Drawable> builder = c();
    builder.K(uri);
    return (GlideOptions) builder;
  }

  @Override
  public com.bumptech.glide.f a(Class resourceClass) {
    // Creates each builder as a GlideOptions bound to this manager; the casts in the other methods
    // assume their builders come from here.
    return new GlideOptions<>(c, this, resourceClass, d);
  }
}
