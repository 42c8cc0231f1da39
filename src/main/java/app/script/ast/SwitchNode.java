/*
 * Stores a switch statement in the same two lists and under the same "ifxs" and "stats" keys as
 * IfNode, so once serialized only the type label from toEx tells the two apart. conditions[0] is
 * the switched value, and each later condition is a case label whose body is statements[i - 1].
 * The block at index conditions.size(), when present, is the 否则 branch. toStr writes the header,
 * one line per case and the optional 否则 line, then closes with a brace.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import app.eex.value.BooleanValue;

public final class SwitchNode extends ScriptNode {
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
        EONArray statsArray = eONObj.getArrayObj("stats");
        if (!(statsArray == null || (datas = statsArray.getDatas()) == null)) {
            for (Object data : datas) {
                if (data instanceof String) {
                    ScriptNode parsedStatement = JianNodeHtml.INSTANCE.parseNode((String) data);
                    // Entries that do not parse to a BlockNode are dropped.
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
        // HTML shows only the switched value followed by a " ... " placeholder, and with no
        // conditions the result is empty.
        int size = this.conditions.size();
        if (size > 0) {
            sb.append(color("#0031B4", "判断"));
            sb.append("(");
            sb.append(this.conditions.get(0).toHtmlStr());
            sb.append(")");
            sb.append(" ... ");
        }
        return sb.toString();
    }

    @Override
    @NotNull
    public String toStr(int depth, @NotNull String tabStr) {

        StringBuilder sb = new StringBuilder();
        // The first condition is the switched value; default to true when missing
        if (this.conditions.size() == 0) {
            // The added value stays in conditions, so later toEex calls serialize it too.
            this.conditions.add(new BooleanValue(true, ""));
        }
        sb.append(new StringBuilder().append(tabStr).append("判断(").append(this.conditions.get(0).toStr(0)).append("){\n").toString());
        String levelPos = getLevelPos(depth + 1);
        int size = this.conditions.size();
        // Case i needs statements.get(i - 1), so statements must hold at least conditions.size() -
        // 1 blocks or this loop throws IndexOutOfBoundsException. For conditions [v, a, b], case a
        // uses statements[0] and case b uses statements[1].
        for (int i = 1; i < size; i++) {
            sb.append(levelPos);
            sb.append(this.conditions.get(i).toStr(0).trim());
            sb.append(" : ");
            BlockNode blockNode = this.statements.get(i - 1);
            // A body of zero or one line goes inline after the label at level 0. Longer bodies get
            // braces and render at level depth+1.
            sb.append(blockNode.lines.size() <= 1 ? blockNode.toStr(0) : "{\n" + blockNode.toStr(depth + 1) + "\n" + levelPos + "}");
            sb.append("\n");
        }
        if (this.statements.size() > this.conditions.size()) {
            BlockNode elseBlock = this.statements.get(this.conditions.size());
            ArrayList<ScriptNode> arrayList = elseBlock.lines;
            // An empty 否则 block emits nothing. A single line goes inline at level 0, and more
            // lines are braced at depth + 1, the same layout as the case bodies.
            if (arrayList.size() > 0) {
                sb.append(levelPos);
                sb.append("否则 : ");
                if (arrayList.size() == 1) {
                    sb.append(elseBlock.toStr(0));
                } else {
                    sb.append("{\n");
                    sb.append(elseBlock.toStr(depth + 1));
                    sb.append("\n");
                    sb.append(levelPos);
                    sb.append("}");
                }
                sb.append("\n");
            }
        }
        // The closing brace uses tabStr while the case lines use getLevelPos(depth + 1), so cases
        // sit one level deeper than the header.
        return sb.append(tabStr + "}").toString();
    }
}
