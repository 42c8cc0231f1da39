/*
 * Holds a piece of text that is neither serialized nor rendered. Both render methods return "", so
 * BlockNode.toStr drops it, and toEx writes only the type label.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import org.jetbrains.annotations.NotNull;

public final class RawNode extends ScriptNode {
    @NotNull
    public String text;
    public RawNode(@NotNull String str) {
        this.text = str;
    }

    @Override
    public void pEex(@NotNull EONObject eONObj) {

    }

    @Override
    public void toEex(@NotNull EONObject eONObj) {

    }

    @Override
    @NotNull
    public String toHtmlStr() {
        return "";
    }

    @Override
    @NotNull
    public String toStr(int i, @NotNull String str) {
        return "";
    }
}
