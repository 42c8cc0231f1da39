/*
 * Keeps a block of statements as an ordered list of child nodes and converts it in three ways. It
 * reads the list from the "line" array of an EONObject and writes it back there. It renders the
 * list as HTML with a break after each line. It also renders it as indented script text. When
 * producing script text, each line is parsed again with AstBuilder, and a line that does not come
 * back as exactly one statement is replaced by its source text or by an InvalidNode.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import script.ast.AstBuilder;

public final class BlockNode extends ScriptNode {
    @NotNull
    public final ArrayList<ScriptNode> lines = new ArrayList<>();

    @Override
    public void pEex(@NotNull EONObject eONObj) {
        Iterable<?> datas;

        // Clearing first makes reading replace the lines instead of appending to them. A missing
        // "line" array, or one with no data, leaves the block empty, and entries that are not
        // strings or that parseNode turns into null are skipped.
        this.lines.clear();
        EONArray arrayObj = eONObj.getArrayObj("line");
        if (!(arrayObj == null || (datas = arrayObj.getDatas()) == null)) {
            for (Object data : datas) {
                if (data instanceof String) {
                    ScriptNode parseNode = JianNodeHtml.INSTANCE.parseNode((String) data);
                    if (parseNode != null) {
                        this.lines.add(parseNode);
                    }
                }
            }
        }
    }

    @Override
    public void toEex(@NotNull EONObject eONObj) {
        EONArray eONArray = new EONArray();
        Iterator<ScriptNode> it = this.lines.iterator();
        while (it.hasNext()) {
            // Each child is stored as the string produced by its own toEx, which is the form pEex
            // hands back to parseNode.
            eONArray.put(it.next().toEx());
        }
        // An empty block writes no "line" key at all, and pEex reads that back as an empty block.
        if (eONArray.size() > 0) {
            eONObj.put("line", eONArray);
        }
    }

    @Override
    @NotNull
    public String toHtmlStr() {
        StringBuilder sb = new StringBuilder();
        Iterator<ScriptNode> it = this.lines.iterator();
        while (it.hasNext()) {
            String toHtmlStr = it.next().toHtmlStr();
            // Lines whose HTML is empty are skipped, and each kept line is followed by "</br>",
            // including the last one.
            if (toHtmlStr.length() > 0) {

                sb.append(toHtmlStr);
                sb.append("</br>");
            }
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public String toStr(int depth, @NotNull String tabStr) {

        StringBuilder sb = new StringBuilder();
        Iterator<ScriptNode> it = this.lines.iterator();
        while (it.hasNext()) {
            ScriptNode next = it.next();
            String line = next.toStr(depth);
            // A rendering no longer than the indentation counts as blank and is dropped. At depth
            // 2 the prefix is two spaces, so a line rendering as "  ", or a RawNode rendering as
            // "", adds nothing.
            if (line.length() > tabStr.length()) {
                String lineToParse = next.toStr(depth);
                // A line is kept as text only if it parses back to exactly one statement
                try {
                    BlockNode parseScript = new AstBuilder().parseScript(lineToParse);
                    boolean singleStatement = false;
                    if (parseScript != null && parseScript.lines.size() == 1) {
                        singleStatement = true;
                    }
                    if (singleStatement) {
                        sb.append(line);
                        sb.append("\n");
                    } else {
                        throw new Exception("解析失败 " + lineToParse);
                    }
                } catch (Exception e) {
                    // Parse errors and the throw above both end up here. A line read from a script
                    // keeps its own text; any other is kept wrapped in InvalidNode, so rendering goes on.
                    e.printStackTrace();
                    sb.append(next.source != null ? tabStr + next.source : new InvalidNode(next).toStr(depth));
                    sb.append("\n");
                }
            }
        }
        return sb.toString();
    }
}
