/*
 * Represents a dotted name as a list of part nodes, joined with "." for both text and HTML. The
 * parts are read from and written to the "objs" key. It can also be built by parsing a string.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import script.ast.AstBuilder;

public final class QualifiedName extends ScriptNode {
    @NotNull
    public final ArrayList<ScriptNode> parts = new ArrayList<>();

    public QualifiedName() {
    }

    /**
     * The string is parsed as a script. When it yields exactly one statement, a QualifiedName's
     * parts are copied in so names are not nested inside each other, and any other node becomes
     * the only part. Zero or several statements, or a parse exception, leave parts empty.
     */
    public QualifiedName(@NotNull String str) {
        try {
            BlockNode parseScript = new AstBuilder().parseScript(str);
            if (parseScript != null && parseScript.lines.size() == 1) {
                ScriptNode scriptNode = parseScript.lines.get(0);
                if (scriptNode instanceof QualifiedName) {
                    this.parts.addAll(((QualifiedName) scriptNode).parts);
                } else {
                    this.parts.add(scriptNode);
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void pEex(@NotNull EONObject eONObj) {
        Iterable<?> datas;

        this.parts.clear();
        EONArray arrayObj = eONObj.getArrayObj("objs");
        if (!(arrayObj == null || (datas = arrayObj.getDatas()) == null)) {
            for (Object data : datas) {
                if (data instanceof String) {
                    ScriptNode parseNode = JianNodeHtml.INSTANCE.parseNode((String) data);
                    if (parseNode != null) {
                        this.parts.add(parseNode);
                    }
                }
            }
        }
    }

    @Override
    public void toEex(@NotNull EONObject eONObj) {
        EONArray eONArray = new EONArray();
        Iterator<ScriptNode> it = this.parts.iterator();
        while (it.hasNext()) {
            eONArray.put(it.next().toEx());
        }
        // The "objs" key is written even when there are no parts.
        eONObj.put("objs", eONArray);
    }

    @Override
    @NotNull
    public String toHtmlStr() {
        return JianNodeHtml.INSTANCE.joinHtml(this.parts, ".");
    }

    @Override
    @NotNull
    public String toStr(int i, @NotNull String str) {

        // The indentation str is put in front of the joined name, and the level i is not used.
        return str + JianNodeHtml.INSTANCE.joinText(this.parts, ".");
    }
}
