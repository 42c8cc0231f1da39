/*
 * Error handler for the script evaluator that drops every E3Exception it receives, without logging
 * or rethrowing it.
 */
package cn.obsavan.theme.fpcontent;

import cn.obsavan.apps.extend.app.e3.exception.E3Exception;
import cn.obsavan.apps.extend.script.app.EvalVisitor;

import org.jetbrains.annotations.NotNull;

public final class SilentE3ErrorHandler extends EvalVisitor.ErrorHandler{
  @Override
  public void onError(@NotNull E3Exception e) {
  }
}
