/*
 * Base class for every script tree node. Subclasses supply pEex/toEex to read and write an
 * EONObject, and toStr(level, indent) for script text. toEx, toStr(int), toHtmlStr and toString
 * are all built on these, and default HTML is the level-0 text.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ScriptNode {
    @NotNull
    private String notes="";

    /** The statement's own text where it was read from a script; BlockNode writes it back when the node's rendering does not read back. */
    @Nullable
    public String source;

    /**
     * color("#0031B4", "若") returns "<font color='#0031B4'>若</font>", which is how the keyword
     * highlighting in the subclasses is built.
     */
    @NotNull
    public final String color(@NotNull String color, @NotNull String str) {
        return new StringBuilder()
                .append("<font color='")
                .append(color)
                .append("'>")
                .append(str)
                .append("</font>")
                .toString();
    }

    @Nullable
    public String gErrotTips() {return null;}

    // Indentation prefix for the given nesting level
    @NotNull
    public final String getLevelPos(int level) {
        // Produces one space per level, so level 3 gives three spaces, and zero or a negative
        // level gives "".
        String str = "";
        for (
                int i = 0; i < level; i++) {
            str = str + ' ';
        }
        return str;
    }

    @NotNull
    public final String getNotes() {
        return this.notes;
    }

    public abstract void pEex(@NotNull EONObject eONObj);

    public final void pEx(@NotNull EONObject eONObj) {
        pEex(eONObj);
    }

    public final void setNotes(@NotNull String str) {
        this.notes = str;
    }

    public abstract void toEex(@NotNull EONObject eONObj);

    @NotNull
    public final String toEx() {
        // The 类型 key is put before toEx calls toEex, so every serialized node carries its type
        // label whatever the subclass writes. Parent nodes nest their children as these strings.
        EONObject eONObj = new EONObject();
        eONObj.put("类型", JianNodeHtml.INSTANCE.typeLabel(this));
        toEex(eONObj);
        return eONObj.toString();
    }

    @NotNull
    public String toHtmlStr() {
        return toStr(0);
    }

    /**
     * Derives the indentation from the level, so toStr(2) passes two spaces as the prefix.
     */
    @NotNull
    public final String toStr(int i) {
        return toStr(i, getLevelPos(i));
    }

    @NotNull
    public abstract String toStr(int i, @NotNull String str);

    @Override
    @NotNull
    public String toString() {
        return toStr(0);
    }
}
