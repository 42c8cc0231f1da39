/*
 * Represents a type reference as a base name plus generic argument nodes and renders it as
 * name<args>. Serialization writes nothing beyond the type label added by toEx, and pEex restores
 * no fields.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import cn.obsavan.toolutils.StringUtilsKt;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import cn.obsavan.apps.extend.mk.ClassAttr;
import cn.nr19.jian.token.ParTypeNode;

public final class TypeNode extends ScriptNode {
    @Nullable
    public ClassAttr refType;
    @NotNull
    public String name = "";
    @NotNull
    public ArrayList<TypeNode> children = new ArrayList<>();
    public TypeNode(@NotNull String str) {
        String typeName;
        // Generic arguments are cut off, only the base name is kept
        if (str.contains("<")) {
            // "List<String>" becomes "List". The part before "<" is not trimmed, while a string
            // without "<" is, so " Map " becomes "Map".
            typeName = StringUtilsKt.substringBefore(str, "<");
        } else {
            typeName = str.trim();
        }
        this.name = typeName;
    }

    public TypeNode(@NotNull String str, @NotNull ParTypeNode typeSpec) {
        // An empty str falls back to typeSpec.getName().
        this.name = str.length() == 0 ? typeSpec.getName() : str;
        // Each string from getFans becomes a child through the string constructor, so any generics
        // inside an entry are cut to its base name. A null result leaves no children.
        Iterable<String> generics = typeSpec.getFans();
        if (generics != null) {
            Iterator<String> it = generics.iterator();
            while (it.hasNext()) {
                this.children.add(new TypeNode(it.next()));
            }
        }
    }

    public TypeNode() {
    }

    public final void setName(@NotNull String str) {

        this.name = str;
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
        return toStr(0);
    }

    @Override
    @NotNull
    public String toStr(int i, @NotNull String str) {
        // The level and indentation arguments are ignored, so a type renders the same at any
        // depth. Children are joined by joinText with "," between the angle brackets.
        StringBuilder sb = new StringBuilder();
        sb.append(this.name);
        if (this.children.size() > 0) {
            sb.append("<");
            sb.append(JianNodeHtml.INSTANCE.joinText(this.children, ","));
            sb.append(">");
        }
        String sb2 = sb.toString();

        return sb2;
    }

    @Override
    @NotNull
    public String toString() {
        return toStr(0);
    }
}
