package cn.obsavan.apps.extend.script.app;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 脚本调用类
 * 用于表示脚本中的函数调用
 */
public final class ScriptCall {
    /**
     * 函数调用名称
     */
    @NotNull
    public String name = "";
    
    /**
     * 函数调用参数列表
     */
    @NotNull
    public ArrayList<Object> args = new ArrayList<>();

    /**
     * Starts with name "" and no arguments.
     */
    public ScriptCall() {
    }

    public ScriptCall(@NotNull String name) {
        this.name = name;
    }

    /**
     * 获取函数调用名称
     * @return 函数名称
     */
    public final @NotNull String getName() {
        return name;
    }

    /**
     * 获取单个参数
     * @return 如果只有一个参数，返回该参数；否则返回null
     */
    public final @Nullable Object getSingleArg() {
        // Returns null with zero or several arguments, and also when the only argument is null.
        return args.size() == 1 ? args.get(0) : null;
    }

    /**
     * 获取EON对象
     * @return 如果单个参数是EONObj，返回该对象；否则返回null
     */
    public final @Nullable EONObject getEonObj() {
        // Returns null unless there is exactly one argument and it is an EONObject.
        Object vr = getSingleArg();
        if (vr instanceof EONObject) return (EONObject) vr;
        return null;
    }

    /**
     * 获取参数列表
     * @return 参数列表
     */
    public final @NotNull ArrayList<Object> getArgs() {
        // Returns the live list, so changes to it alter this call.
        return args;
    }

    /**
     * 设置函数调用名称
     * @param name 函数名称
     */
    public final void setName(@NotNull String name) {
        this.name = name;
    }
}
