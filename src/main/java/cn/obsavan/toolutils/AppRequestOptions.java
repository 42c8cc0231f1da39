/*
 * Subclass of d_2 whose overrides mostly call the superclass method of the same name and cast the
 * result to AppRequestOptions, so chained calls stay typed as this class. Each cast is checked at
 * runtime and throws ClassCastException if the superclass returns an object of another class. A, m
 * and clone depart from plain delegation, and applyOptions exposes super.a with AppRequestOptions
 * as its declared return type.
 */
package cn.obsavan.toolutils;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.d_2;

import options.ImageTransform;
import options.RequestKey;
import options.RequestOption;

public final class AppRequestOptions extends d_2 {
    @Override
    public com.bumptech.glide.request.a_2 A(final ImageTransform transformation) {
        // Forwards to the inherited B with true as its second argument rather than to super.A.
        return (AppRequestOptions) B(transformation, true);
    }

    @Override
    public com.bumptech.glide.request.a_2 C(final boolean b) {
        return (AppRequestOptions) super.C(b);
    }

    @Override
    public com.bumptech.glide.request.a_2 a(final com.bumptech.glide.request.a_2 options) {
        return (AppRequestOptions) super.a(options);
    }

    @Override
    public com.bumptech.glide.request.a_2 c() {
        return (AppRequestOptions) super.c();
    }

    @Override
    public Object clone() {
        try {
            // Calls the superclass e_4 directly, bypassing the e_4 override below, and returns
            // that result in place of Object.clone's copy.
            return (AppRequestOptions) super.e_4();
        }
        finally {}
    }

    @Override
    public com.bumptech.glide.request.a_2 d() {
        return (AppRequestOptions) super.d();
    }

    @Override
    public com.bumptech.glide.request.a_2 e_4() {
        return (AppRequestOptions) super.e_4();
    }

    @Override
    public com.bumptech.glide.request.a_2 f(final Class clazz) {
        return (AppRequestOptions) super.f(clazz);
    }

    @Override
    public com.bumptech.glide.request.a_2 h(final com.bumptech.glide.load.engine.i_2 strategy) {
        return (AppRequestOptions) super.h(strategy);
    }

    @Override
    public com.bumptech.glide.request.a_2 i(final DownsampleStrategy downsampleStrategy) {
        return (AppRequestOptions) super.i(downsampleStrategy);
    }

    @Override
    public com.bumptech.glide.request.a_2 j(final int n) {
        return (AppRequestOptions) super.j(n);
    }

    @Override
    public com.bumptech.glide.request.a_2 k() {
        return (AppRequestOptions) super.k();
    }

    @Override
    public com.bumptech.glide.request.a_2 m() {
        // Sets the inherited field z itself and returns this instance, without calling super.m.
        z = true;
        return this;
    }

    @Override
    public com.bumptech.glide.request.a_2 n() {
        return (AppRequestOptions) super.n();
    }

    @Override
    public com.bumptech.glide.request.a_2 o() {
        return (AppRequestOptions) super.o();
    }

    @Override
    public com.bumptech.glide.request.a_2 p() {
        return (AppRequestOptions) super.p();
    }

    @Override
    public com.bumptech.glide.request.a_2 r(final int n, final int n2) {
        return (AppRequestOptions) super.r(n, n2);
    }

    @Override
    public com.bumptech.glide.request.a_2 s(final Drawable drawable) {
        return (AppRequestOptions) super.s(drawable);
    }

    @Override
    public com.bumptech.glide.request.a_2 t(final Priority priority) {
        return (AppRequestOptions) super.t(priority);
    }

    @Override
    public com.bumptech.glide.request.a_2 v(final RequestOption option, final Object o) {
        return (AppRequestOptions) super.v(option, o);
    }

    @Override
    public com.bumptech.glide.request.a_2 w(final RequestKey key) {
        return (AppRequestOptions) super.w(key);
    }

    @Override
    public com.bumptech.glide.request.a_2 x(final boolean b) {
        return (AppRequestOptions) super.x(b);
    }

    /**
     * Same call as the a override, but declared to return AppRequestOptions so callers need no
     * cast of their own.
     */
    public AppRequestOptions applyOptions(final com.bumptech.glide.request.a_2<?> options) {
        return (AppRequestOptions) super.a(options);
    }
}
