/*
 * EvalVisitor error handler that only asserts the exception is non-null and then drops it, so
 * script errors go unreported.
 */
package cn.obsavan.apps.utils;

import cn.obsavan.apps.extend.app.e3.exception.E3Exception;
import cn.obsavan.apps.extend.script.app.EvalVisitor;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

public final class SilentErrorHandler extends EvalVisitor.ErrorHandler {
    @Override
    public void onError(@NotNull E3Exception e) {
        Intrinsics.checkNotNullParameter(e, "e");
    }
}
