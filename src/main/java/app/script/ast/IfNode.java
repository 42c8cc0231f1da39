/*
 * Represents an if / else-if / else chain as two parallel lists. Entry i of conditions guards
 * statements[i], and one extra block at index conditions.size() is the trailing 否则 branch. Both
 * lists are read from and written to the "ifxs" and "stats" keys. The HTML form shows only the
 * branch headers, while toStr writes full braced branches with bodies indented one level deeper.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import cn.obsavan.toolutils.TextFormatter;

public final class IfNode extends ScriptNode {
    @NotNull
    public ArrayList<ScriptNode> conditions = new ArrayList<>();
    @NotNull
    public ArrayList<BlockNode> statements = new ArrayList<>();

    @Override
    public void pEex(@NotNull EONObject eONObj) {
        Iterable<?> datas;

        this.conditions.clear();
        this.statements.clear();
        EONArray arrayObj = eONObj.getArrayObj("ifxs");
        if (!(arrayObj == null || (datas = arrayObj.getDatas()) == null)) {
            for (Object data : datas) {
                if (data instanceof String) {
                    ScriptNode parseNode = JianNodeHtml.INSTANCE.parseNode((String) data);
                    if (parseNode != null) {
                        this.conditions.add(parseNode);
                    }
                }
            }
        }
        // Only entries that parse to a BlockNode are kept as bodies, and any other node is
        // dropped.
        EONArray statsArray = eONObj.getArrayObj("stats");
        if (!(statsArray == null || (datas = statsArray.getDatas()) == null)) {
            for (Object data : datas) {
                if (data instanceof String) {
                    ScriptNode parsedStatement = JianNodeHtml.INSTANCE.parseNode((String) data);
                    if ((parsedStatement != null) && (parsedStatement instanceof BlockNode)) {
                        this.statements.add((BlockNode) parsedStatement);
                    }
                }
            }
        }
    }

    @Override
    public void toEex(@NotNull EONObject eONObj) {
        EONArray eONArray = new EONArray();
        Iterator<ScriptNode> it = this.conditions.iterator();
        while (it.hasNext()) {
            eONArray.put(it.next().toEx());
        }
        // Both arrays are written even when empty, unlike BlockNode, which leaves out an empty
        // "line" key.
        eONObj.put("ifxs", eONArray);
        EONArray statementArray = new EONArray();
        Iterator<BlockNode> statementIt = this.statements.iterator();
        while (statementIt.hasNext()) {
            statementArray.put(statementIt.next().toEx());
        }
        eONObj.put("stats", statementArray);
    }

    @Override
    @NotNull
    public String toHtmlStr() {

        StringBuilder sb = new StringBuilder();
        // Bodies are not rendered here. Each branch shows its keyword, the condition's HTML and a
        // " ... " placeholder, and later branches start on a new line.
        int size = this.conditions.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                sb.append(color("#0031B4", "\n否则若"));
            } else {
                sb.append(color("#0031B4", "若"));
            }
            sb.append(" ");
            sb.append(this.conditions.get(i).toHtmlStr());
            sb.append(color("#0031B4", " 则"));
            sb.append(" ... ");
        }
        // One block more than conditions means a trailing else branch
        if (this.statements.size() > this.conditions.size()) {
            sb.append("\n");
            sb.append(color("#0031B4", "否则"));
            sb.append(" ... ");
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public String toStr(int depth, @NotNull String tabStr) {

        StringBuilder sb = new StringBuilder();
        sb.append(tabStr);
        int size = this.conditions.size();
        for (int i = 0; i < size; i++) {
            // Conditions render at level 0 and are trimmed, so their own indentation never shows
            // up inside the parentheses.
            String condition = this.conditions.get(i).toStr(0).trim();
            if (i == 0) {
                sb.append("若(");
                // An empty first condition is written as 真, so the header never becomes "若()".
                if (condition.length() == 0) {
                    condition = "真";
                }
                sb.append(condition);
                sb.append("){\n");
            } else {
                boolean hasCondition = condition.length() > 0;
                if (hasCondition) {
                    TextFormatter.appendLabeled(sb, tabStr, "否则若(", condition);
                    sb.append(") {\n");
                } else {
                    // An empty condition on the last entry becomes a plain 否则 branch, and an empty
                    // one earlier becomes 否则若(真). Conditions rendering as c, blank, blank
                    // therefore give 若(c), then 否则若(真), then 否则.
                    int lastIndex = this.conditions.size() - 1;
                    sb.append(tabStr);
                    if (i == lastIndex) {
                        sb.append("否则 {\n");
                    } else {
                        sb.append("否则若(真){\n");
                    }
                }
            }
            // If there are fewer bodies than conditions, every branch is left empty. Otherwise
            // statements.get(i) is the body for condition i, rendered at depth + 1.
            sb.append(this.statements.size() < this.conditions.size() ? "" : this.statements.get(i).toStr(depth + 1));
            sb.append(tabStr + "}");
        }
        // With conditions [c1, c2] and statements [b1, b2, b3], b1 and b2 follow their conditions.
        // b3, at index conditions.size(), becomes the trailing 否则 block.
        if (this.statements.size() > this.conditions.size()) {
            TextFormatter.appendLabeled(sb, tabStr, "否则 { \n", tabStr);
            sb.append(this.statements.get(this.conditions.size()).toStr(depth + 1));
            sb.append(tabStr + "}");
        }
        return sb.toString();
    }
}
