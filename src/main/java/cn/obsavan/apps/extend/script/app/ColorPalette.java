/*
 * Holds shared color values as mutable static ints. Two are parsed from hex strings where they are
 * declared, and the static block fills in the rest when the class is first used. That block parses
 * more hex codes and reads the resource colors name, msg and select through
 * App.Companion.getColor.
 */
package cn.obsavan.apps.extend.script.app;

import android.graphics.Color;

import cn.obsavan.apps.App;

import com.tugoubutu.liulanqi.R;

import org.jetbrains.annotations.NotNull;

/**
 * 颜色常量调色板
 */
public final class ColorPalette {
    /**
     * Not final, so any caller can reassign it and change the value for every later reader.
     */
    public static int primaryColor = parseColor("#0031B4");
    
    public static int secondaryColor = parseColor("#009688");
    
    /**
     * 名称颜色
     */
    public static int nameColor;
    
    public static int linkColor;
    
    /**
     * 粉红色
     */
    public static int pinkColor;
    
    /**
     * 橙色
     */
    public static int orangeColor;
    
    /**
     * 亮蓝色
     */
    public static int brightBlueColor;
    
    /**
     * 红色
     */
    public static int redColor;
    
    public static int errorColor;
    
    /**
     * 消息颜色
     */
    public static int msgColor;
    
    /**
     * 选择颜色
     */
    public static int selectColor;

    /**
     * 解析颜色代码并返回颜色值
     * @param colorCode 颜色代码字符串，例如 "#FF0000" 表示红色
     * @return 表示解析后的颜色值的整数类型
     */
    public static final int parseColor(@NotNull String colorCode) {
        // Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException on
        // other input. A six-digit code gets full alpha, so "#0031B4" becomes 0xFF0031B4.
        return Color.parseColor(colorCode);
    }

    static {
        App.Companion companion = App.Companion;
        // Resource-backed colors come from App.Companion, so their values are whatever it returns
        // when this class is loaded.
        nameColor = companion.getColor(R.color.name);
        linkColor = parseColor("#0087C5");
        pinkColor = parseColor("#C44193");
        orangeColor = parseColor("#FF7F24");
        brightBlueColor = parseColor("#3385ff");
        redColor = parseColor("#dd001b");
        errorColor = parseColor("#B00020");
        msgColor = companion.getColor(R.color.msg);
        selectColor = companion.getColor(R.color.select);
    }
}
