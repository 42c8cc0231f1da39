package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import java.util.ArrayList;
import java.util.Iterator;

import org.jetbrains.annotations.NotNull;

import cn.obsavan.toolutils.TextFormatter;

/**
 * The two lists run in parallel: statements at index k is the body of the condition at index k.
 * One block more than there are conditions is the else body. They are stored under "ifxs" and
 * "stats".
 */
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
        EONArray arrayObj2 = eONObj.getArrayObj("stats");
        if (!(arrayObj2 == null || (datas = arrayObj2.getDatas()) == null)) {
            for (Object data : datas) {
                if (data instanceof String) {
                    ScriptNode parseNode2 = JianNodeHtml.INSTANCE.parseNode((String) data);
                    // Entries in "stats" that are not blocks are dropped, which shifts the bodies
                    // that follow them against their conditions.
                    if ((parseNode2 != null) && (parseNode2 instanceof BlockNode)) {
                        this.statements.add((BlockNode) parseNode2);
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
        EONArray eONArray2 = new EONArray();
        Iterator<BlockNode> it2 = this.statements.iterator();
        while (it2.hasNext()) {
            eONArray2.put(it2.next().toEx());
        }
        eONObj.put("stats", eONArray2);
    }

    @Override
    @NotNull
    public String toHtmlStr() {

        StringBuilder sb = new StringBuilder();
        // The HTML summary shows only the conditions, with "..." standing in for every body.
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
        String sb2 = sb.toString();

        return sb2;
    }

    @Override
    @NotNull
    public String toStr(int i, @NotNull String str) {

        StringBuilder sb = new StringBuilder();
        sb.append(str);
        int size = this.conditions.size();
        for (int i2 = 0; i2 < size; i2++) {
            // The condition is rendered without indentation, and its emptiness decides the branch
            // keyword below.
            String trim = this.conditions.get(i2).toStr(0).trim();
            if (i2 == 0) {
                sb.append("若(");
                if (trim.length() == 0) {
                    // An empty first condition is written as always true.
                    trim = "真";
                }
                sb.append(trim);
                sb.append("){\n");
            } else {
                boolean z = trim.length() > 0;
                if (z) {
                    TextFormatter.appendLabeled(sb, str, "否则若(", trim);
                    sb.append(") {\n");
                } else {
                    // An empty later condition becomes a plain else when it is the last one.
                    // Otherwise it becomes else-if true, so the branches that follow stay
                    // reachable.
                    int size2 = this.conditions.size() - 1;
                    sb.append(str);
                    if (i2 == size2) {
                        sb.append("否则 {\n");
                    } else {
                        sb.append("否则若(真){\n");
                    }
                }
            }
            // If there are fewer blocks than conditions, every branch is written with no body.
            // Otherwise each body renders one level deeper.
            sb.append(this.statements.size() < this.conditions.size() ? "" : this.statements.get(i2).toStr(i + 1));
            sb.append(str + "}");
        }
        // The extra block at index conditions.size() is written as the trailing else.
        if (this.statements.size() > this.conditions.size()) {
            TextFormatter.appendLabeled(sb, str, "否则 { \n", str);
            sb.append(this.statements.get(this.conditions.size()).toStr(i + 1));
            sb.append(str + "}");
        }
        String sb2 = sb.toString();

        return sb2;
    }
}
