/*
 * Defines what a script scope offers: read a value by key, update only a variable that already
 * exists, register a function and evaluate a call.
 */
package cn.obsavan.apps.extend.script.app;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ScriptContext {

    // 取值
    @Nullable Object getValue(@NotNull String key);

    // 设置（只允许更新已存在的变量；否则返回 false）
    boolean assignExisting(@NotNull String key, @NotNull Object value);

    // 注册函数
    void registerFunction(@NotNull ScriptFunction f);

    // 执行函数调用
    @NotNull Object evaluate(@NotNull ScriptCall call);
}
