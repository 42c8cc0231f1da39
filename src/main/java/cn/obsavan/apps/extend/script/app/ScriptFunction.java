/*
 * Describes a script function as a name, a list of parameter names and a parsed E3Parser statement
 * that serves as its body. It has no behavior of its own; callers fill the public fields and read
 * them back through the getters.
 */
package cn.obsavan.apps.extend.script.app;

import app.parse.E3Parser;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 脚本函数类
 * 用于表示脚本中的函数定义
 */
public final class ScriptFunction {
    /**
     * 函数名称
     */
    @NotNull
    public String name = "";
    
    /**
     * 函数参数列表
     */
    @NotNull
    public final ArrayList<String> params = new ArrayList<>();
    
    /**
     * 函数体代码块
     */
    @Nullable
    public E3Parser.StatContext block;

    /**
     * 获取函数名称
     * @return 函数名称
     */
    public final @NotNull String getName() {
        return name;
    }

    /**
     * 获取函数参数列表
     * @return 参数列表
     */
    public final @NotNull ArrayList<String> getParams() {
        // Returns the live list, so adding to it changes this function's parameters.
        return params;
    }

    /**
     * 获取函数体代码块
     * @return 函数体代码块
     */
    public final @Nullable E3Parser.StatContext getBlock() {
        // Null until a body statement has been assigned.
        return block;
    }

    /**
     * 设置函数名称
     * @param name 函数名称
     */
    public final void setName(@NotNull String name) {
        this.name = name;
    }

}
