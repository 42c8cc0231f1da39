/*
 * Holds an expression as a flat list of items, such as left operand, operator literal and right
 * operand. It renders that list as space-separated text or HTML. The list is read from and written
 * to the same "line" key as BlockNode. Nested expressions are put in parentheses in the text form
 * only when both they and the enclosing expression have more than one item.
 */
package app.script.ast;

import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONArray;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;

import cn.obsavan.apps.extend.kr.editor.jian.JianNodeHtml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ExprNode extends ScriptNode {
	@NotNull
	public final ArrayList<ScriptNode> items;

	@Override
	@NotNull
	public String toStr(int depth, @NotNull String tabStr) {

		StringBuilder sb = new StringBuilder();
		sb.append(tabStr);
		Iterator<ScriptNode> it = this.items.iterator();
		while (it.hasNext()) {
			ScriptNode next = it.next();
			boolean multipleItems = this.items.size() > 1;
			String itemStr = "";
			ArrayList<ScriptNode> arrayList = null;
			// A null item contributes an empty string, yet it still leaves a single space in the
			// output.
			if (next != null) {
				if (next instanceof ExprNode) {
					arrayList = ((ExprNode) next).items;
				}
				// Nested expressions are wrapped in parentheses when they are not alone
				if (arrayList != null && arrayList.size() != 1) {
					// A nested expression with no items gives an empty string, and one with
					// exactly one item takes the else branch and renders bare. One with several
					// items is put in parentheses only when this expression also has several
					// items, so [ExprNode[x, y], +, z] renders as "(" plus the inner text plus ")"
					// and then the other items.
					if (arrayList.size() > 1) {
						itemStr = multipleItems ? new StringBuilder().append('(').append(next.toStr(0)).append(')').toString() : next.toStr(0);
					}
				} else {
					itemStr = next.toStr(0);
				}
			}
			// Every item, the last included, is followed by a space, so the result always ends
			// with a trailing space unless the list is empty.
			sb.append(itemStr);
			sb.append(" ");
		}
		return sb.toString();
	}

	public ExprNode() {
		this.items = new ArrayList<>();
	}

	public ExprNode(@NotNull List<? extends ScriptNode> list) {
		this.items = new ArrayList<>();
		this.items.addAll(list);
	}

	public ExprNode(@NotNull ScriptNode node) {
		this.items = new ArrayList<>();
		this.items.add(node);
	}

	public ExprNode(@NotNull ScriptNode left, @NotNull ScriptNode right, @NotNull String operator) {
		this.items = new ArrayList<>();
		// The array lists left, then the operator string wrapped as a LiteralNode, then right.
		this.items.addAll(java.util.Arrays.asList(new ScriptNode[] { left, new LiteralNode(operator), right }));
	}

	@Override
	public void pEex(@NotNull EONObject eONObj) {
		Iterable<?> datas;

		this.items.clear();
		// Items use the same "line" key as BlockNode, and non-string or unparsable entries are
		// skipped in the same way.
		EONArray arrayObj = eONObj.getArrayObj("line");
		if (!(arrayObj == null || (datas = arrayObj.getDatas()) == null)) {
			for (Object data : datas) {
				if (data instanceof String) {
					ScriptNode parseNode = JianNodeHtml.INSTANCE.parseNode((String) data);
					if (parseNode != null) {
						this.items.add(parseNode);
					}
				}
			}
		}
	}

	@Override
	public void toEex(@NotNull EONObject eONObj) {
		EONArray eONArray = new EONArray();
		Iterator<ScriptNode> it = this.items.iterator();
		while (it.hasNext()) {
			eONArray.put(it.next().toEx());
		}
		if (eONArray.size() > 0) {
			eONObj.put("line", eONArray);
		}
	}

	@Override
	@NotNull
	public String toHtmlStr() {

		StringBuilder sb = new StringBuilder();
		Iterator<ScriptNode> it = this.items.iterator();
		while (it.hasNext()) {
			// The second argument tells describeHtml whether this expression holds more than one
			// item.
			sb.append(JianNodeHtml.INSTANCE.describeHtml(it.next(), this.items.size() > 1));
			sb.append(" ");
		}
		return sb.toString();
	}
}
