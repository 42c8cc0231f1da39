/*
 * Holds one script error as public mutable fields: a code, a name, a message, extra text and a
 * creation time. Every constructor stamps timestamp again, and setMessage lets the message be
 * added after construction.
 */
package cn.obsavan.apps.extend.script.app;

import org.jetbrains.annotations.NotNull;

/**
 * 脚本错误信息类
 */
public final class ErrorInfo {
    /**
     * With the no-argument constructor this stays 0 and the strings stay empty.
     */
    public int code;
    @NotNull
    public String name = "";
    @NotNull
    public String message = "";
    /**
     * No constructor takes this value, so it can only be set through the field.
     */
    @NotNull
    public String extra = "";
    /**
     * Milliseconds since the epoch, taken when the object is built.
     */
    public long timestamp = System.currentTimeMillis();

    /**
     * 构造函数：使用错误代码和错误名称创建错误实例
     * @param code 错误代码
     * @param name 错误名称
     */
    public ErrorInfo(int code, @NotNull String name) {
        this.code = code;
        this.name = name;
        timestamp = System.currentTimeMillis();
    }

    /**
     * 构造函数：使用错误代码、名称和消息创建错误实例
     * @param code 错误代码
     * @param name 错误名称
     * @param msg 错误消息
     */
    public ErrorInfo(int code, @NotNull String name, @NotNull String msg) {
        this.code = code;
        this.name = name;
        this.message = msg;
        timestamp = System.currentTimeMillis();
    }

    /**
     * 空构造函数，用于默认初始化
     */
    public ErrorInfo() {
        timestamp = System.currentTimeMillis();
    }

    public final void setMessage(@NotNull String message) {
        this.message = message;
    }
}
