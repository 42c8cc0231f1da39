/*
 * Turns JSON or HTML source into a tree of HighlightNode rows whose text carries colored spans.
 * parseCode and parseHtml are the entry points: they return null for blank input, parse with
 * org.json or Jsoup, and pass the root to buildJsonChildren or buildHtmlChildren. Those call
 * buildJsonNode or buildHtmlNode for each child, and these two recurse into nested objects, arrays
 * and elements. appendColored and colorize attach one ForegroundColorSpan per colored piece. A
 * JSON parse error gives null instead of throwing, and a row that fails or renders as blank is
 * left out of its parent's list.
 */
package app.list;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import kotlin.text.Regex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

public final class SyntaxHighlighter {

    @Nullable
    public static final List<HighlightNode> parseCode(@NotNull String code) {
        List html;
        // Input that is empty or only whitespace yields null, not an empty list.
        if (code.length() != 0
                && !code.replaceAll("\\s", "").isEmpty()) {
            try {
                // Text made up of a single <pre> block, with optional whitespace around it, is
                // read as JSON wrapped in HTML. The inner HTML of the first body child must be a
                // JSON object; a wrapped top-level array throws JSONException and so returns null.
                if ((new Regex("(?s)^[\\n|\\s]*<pre.*?</pre>[\\n|\\s]*$")).matches(code)) {
                    Document document = Jsoup.parse(code);
                    String json = document.body().child(0).html();
                    JSONObject jsonObject = new JSONObject(json);
                    html = buildJsonChildren(null, jsonObject);
                } else {
                    // nextValue reads the first JSON value, so a top-level object or array both
                    // work. A bare primitive such as 42 reaches buildJsonChildren, fails its
                    // JSONObject cast there, and comes back as null.
                    Object value = new JSONTokener(code).nextValue();
                    if (value == null) {
                        html = null;
                    } else {
                        html = buildJsonChildren(null, value);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                html = null;
            }
        } else {
            html = null;
        }

        return html;
    }

    @Nullable
    public static final List<HighlightNode> parseHtml(@Nullable String text) {
        List html;
        if (text != null && text.length() != 0
                && !text.replaceAll("\\s", "").isEmpty()) {
            Document htmlDocument = Jsoup.parse(text);
            // When the head has no child nodes, only the body's children become rows, so a
            // fragment like <p>a</p> shows without html, head and body wrappers. Otherwise the
            // whole Document is walked from its root.
            html = buildHtmlChildren(null,
                    htmlDocument.head() == null || htmlDocument.head().childNodeSize() <= 0
                            ? htmlDocument.body()
                            : htmlDocument);
        } else {
            html = null;
        }

        return html;
    }

    @Nullable
    public static final List<HighlightNode> buildHtmlChildren(@Nullable HighlightNode parent, @Nullable Element element) {
        if (element == null) {
            return null;
        } else {
            List children = new ArrayList();
            Iterator<Node> iterator = element.childNodes().iterator();

            while (iterator.hasNext()) {
                Node htmlNode = iterator.next();
                Intrinsics.checkNotNullExpressionValue(htmlNode, "n");
                HighlightNode child = buildHtmlNode(null, htmlNode);
                if (child != null) {
                    children.add(child);
                }
            }

            return children;
        }
    }

    /**
     * Renders one Jsoup node as a row. A doctype, or a node whose text is blank once trimmed,
     * returns null. A comment gets one colored row, a data node its raw data, and a text node its
     * outer HTML. An element with no children or with one text child becomes a single row holding
     * open tag, content and end tag. Any other element gets an open-tag row, recursive children
     * and a separate closingTag.
     */
    public static final HighlightNode buildHtmlNode(HighlightNode parent, Node htmlNode) {
        HighlightNode node = new HighlightNode();
        if (parent != null) {
            node.parent = parent;
        }

        StringBuilder nodename;
        if (Objects.equals(htmlNode.nodeName(), "#doctype")) {
            return null;
        } else {
            if (Objects.equals(htmlNode.nodeName(), "#comment")) {
                StringBuilder commentsb = new StringBuilder();
                commentsb.append("<!--");
                commentsb.append(htmlNode.attr("#comment"));
                commentsb.append("-->");
                node.text = colorize(commentsb.toString(), "#87d1ff");
            } else if (Objects.equals(htmlNode.nodeName(), "#data")) {
                node.text = new SpannableString(htmlNode.attr("#data"));
            } else {
                // builder 获取 文本
                SpannableStringBuilder builder = null;
                if (Objects.equals(htmlNode.nodeName(), "#text")) {
                    builder = null;
                    // outerHtml keeps Jsoup's entity escaping, so a literal < in the text shows as
                    // &lt;.
                    node.text = new SpannableString(htmlNode.outerHtml());
                } else {
                    new ForegroundColorSpan(Color.parseColor("#FFA416"));
                    SpannableStringBuilder bufStart = new SpannableStringBuilder();
                    // <div
                    appendColored(bufStart, "<" + htmlNode.nodeName(), "#9128AB");
                    // Each attribute adds a space and key="value", with key and value colored
                    // separately, e.g. <a href="x".
                    Iterator<Attribute> attributes = htmlNode.attributes().iterator();

                    while (attributes.hasNext()) {
                        Attribute attribute = attributes.next();
                        String key = attribute.getKey();
                        String value = attribute.getValue();
                        bufStart.append(" ");
                        appendColored(bufStart, key, "#98440f"); //属性标签key
                        bufStart.append("=\"");
                        appendColored(bufStart, value, "#3EB599"); //属性标签value
                        bufStart.append("\"");
                    }
                    builder = bufStart;
                }

                // >  builder 获取 没有 folder 节点,这同时把标签的open和close标签都添加了 但是如果有 child 节点,那么只能添加 open 标签给 builder ,且 把close 节点构造出来添加给node.closingTag
                if (htmlNode.childNodeSize() > 0) {
                    // Example: <b>hi</b> becomes the single row <b>hi</b> with no children.
                    // <div><p></p></div> instead gets the row <div>, a child list holding <p></p>,
                    // and closingTag </div>.
                    if (builder != null && htmlNode.childNodeSize() == 1 && Objects.equals(htmlNode.childNode(0).nodeName(), "#text")) {
                        builder.append(">");
                        builder.append(htmlNode.childNode(0).outerHtml());
                        nodename = new StringBuilder();
                        nodename.append("</");
                        nodename.append(htmlNode.nodeName());
                        nodename.append('>');
                        appendColored(builder, nodename.toString(), "#9128AB");
                    } else {
                        if (builder != null) {
                            appendColored(builder, ">", "#9128AB");
                        }

                        nodename = new StringBuilder();
                        nodename.append("</");
                        nodename.append(htmlNode.nodeName());
                        nodename.append('>');
                        // Here text holds only the open tag, so the end tag is stored apart for
                        // rendering after the children.
                        node.closingTag = colorize(nodename.toString(), "#9128AB");
                        node.children = new ArrayList<>();
                        Iterator<Node> childNodes = htmlNode.childNodes().iterator();

                        while (childNodes.hasNext()) {
                            Node childNode = childNodes.next();
                            Intrinsics.checkNotNullExpressionValue(childNode, "childNode");
                            HighlightNode child = buildHtmlNode(node, childNode);
                            if (child != null) {
                                List<HighlightNode> children = node.children;
                                children.add(child);
                            }
                        }
                    }
                    // 没有 child 节点
                } else if (builder != null) {
                    // html 文本内容
                    String closing;
                    if (htmlNode instanceof Element && ((Element) htmlNode).tag().isSelfClosing()) {
                        closing = "/>";
                    } else {
                        nodename = new StringBuilder();
                        nodename.append("></");
                        nodename.append(htmlNode.nodeName());
                        nodename.append('>');
                        closing = nodename.toString();
                    }

                    // A childless element is closed on its own row: with "/>" when its tag is
                    // void or written self-closing (<br/>), else with "></tag>", e.g. <div></div>.
                    appendColored(builder, closing, "#9128AB");
                }

                // Element rows are stored only at this point, once the open tag, any inline
                // content and the closing part are all in the builder.
                if (builder != null) {
                    node.text = new SpannableString(builder);
                }

                SpannableString text = node.text;
                if (text != null) {
                    String content = String.valueOf(text);
                    int start = 0;
                    int end = content.length() - 1;
                    boolean startFound = false;

                    // 去除 前后 的 不可见字符
                    while (start <= end) {
                        int index;
                        if (!startFound) {
                            index = start;
                        } else {
                            index = end;
                        }

                        boolean blank = content.charAt(index) <= ' ';
                        if (!startFound) {
                            if (blank) {
                                ++start;
                            } else {
                                startFound = true;
                            }
                        } else {
                            if (!blank) {
                                break;
                            }

                            --end;
                        }
                    }

                    String trimmed = content.subSequence(start, end + 1).toString();
                    // A whitespace-only text node between tags, such as the newline in <ul>\n<li>,
                    // trims to nothing and becomes null, so callers leave it out. The trimmed copy
                    // is only tested, and a kept row holds its untrimmed spans.
                    if (cn.obsavan.utils.StringUtils.isEmpty(trimmed)) {
                        node = null;
                    }
                }
            }

            return node;
        }
    }

    /**
     * Makes one node per array element, keyed by its index as a string, or one per object member
     * in keys() order, passing parent on to each. Any exception gives null for the whole list, not
     * a partial one. That includes json being neither a JSONArray nor a JSONObject.
     */
    public static final List buildJsonChildren(HighlightNode parent, Object json) {
        try {
            List list = new ArrayList();
            if (json instanceof JSONArray) {
                int length = ((JSONArray) json).length();

                for (int index = 0; index < length; index++) {
                    String key = "" + index;
                    Object keyVal = ((JSONArray) json).get(index);
                    Intrinsics.checkNotNullExpressionValue(keyVal, "array[i]");
                    HighlightNode child = buildJsonNode(parent, key, keyVal, true);
                    if (child != null) {
                        list.add(child);
                    }
                }
            } else {
                JSONObject jso = (JSONObject) json;
                Iterator<String> keyList = jso.keys();
                while (keyList.hasNext()) {
                    Object nextKey = keyList.next();
                    Intrinsics.checkNotNullExpressionValue(nextKey, "keyStr.next()");
                    CharSequence key1 = (String) nextKey;
                    int start = 0;
                    int end = key1.length() - 1;
                    boolean startFound = false;

                    // key1 去除 前后 的 不可见字符
                    while (start <= end) {
                        int index;
                        if (startFound) {
                            index = end;
                        } else {
                            index = start;
                        }
                        boolean blank = key1.charAt(index) <= ' ';
                        if (!startFound) {
                            if (blank) {
                                ++start;
                            } else {
                                startFound = true;
                            }
                        } else {
                            if (!blank) {
                                break;
                            }
                            --end;
                        }
                    }
                    // Example: the key "  id " becomes "id", both for the row's label and for the
                    // lookup below.
                    String key = key1.subSequence(start, end + 1).toString();
                    Object value = jso.get(key);
                    Intrinsics.checkNotNullExpressionValue(value, "jso[key1]");
                    HighlightNode child = buildJsonNode(parent, key, value, false);
                    if (child != null) {
                        list.add(child);
                    }
                }
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the row for one key and value and recurses into containers. Object and array rows
     * show only the key, bare for an array index and quoted for an object member, and keep the
     * nested rows in children. Primitive rows show the quoted key, a separator and the value
     * colored by its type. Any exception returns null, so the caller drops the row.
     */
    public static final HighlightNode buildJsonNode(HighlightNode parent, String key, Object json, boolean isIndex) {
        // 获取 key，parent 为父节点
        HighlightNode node;
        try {
            if (json instanceof JSONObject) {
                node = new HighlightNode();
                SpannableString keyNode_;
                if (isIndex) {
                    keyNode_ = colorize(key, "#9128AB");
                } else {
                    node.key = key;
                    keyNode_ = colorize("\"" + key + "\"", "#9128AB");
                }
                node.text = keyNode_;
                node.parent = parent;
                // Nested members get this node as parent; if buildJsonChildren fails, children is
                // null rather than empty.
                node.children = buildJsonChildren(node, json);
            } else if (json instanceof JSONArray) {
                node = new HighlightNode();
                SpannableString keyNode;
                if (isIndex) {
                    keyNode = colorize(key, "#9128AB");
                } else {
                    node.key = key;
                    keyNode = colorize("\"" + key + "\"", "#9128AB");
                }
                node.text = keyNode;
                // Unlike the object branch, key is set here even for an index, so every array row
                // carries a key.
                node.key = key;
                node.parent = parent;
                node.children = new ArrayList<>();
                int max = ((JSONArray) json).length();
                int start_ = 0;
                // Elements are walked here rather than through buildJsonChildren, and each child
                // catches its own exceptions, so a child that fails drops only itself.
                while (start_ < max) {
                    int index = start_++;
                    String childKey = "" + index;
                    Object item = ((JSONArray) json).get(index);
                    Intrinsics.checkNotNullExpressionValue(item, "array[i]");
                    HighlightNode child = buildJsonNode(node, childKey, item, true);
                    if (child != null) {
                        List<HighlightNode> children = node.children;
                        children.add(child);
                    }
                }
            } else {
                // 如果 json 是 基本类型 进入该分支
                node = new HighlightNode();
                // "key" 进入builder
                SpannableStringBuilder buf = new SpannableStringBuilder();
                // The key is quoted even for an array index, since isIndex is not checked here:
                // element 0 of [5] shows "0"：5.
                String nodestr = "\"" + key + "\"";
                appendColored(buf, nodestr, "#9128AB");
                buf.append("：");
                // 判断 json 是哪种 基本类型
                if (json instanceof String) {
                    nodestr = "\"" + json + "\"";
                    appendColored(buf, nodestr, "#3EB599");
                } else if (json instanceof Number) {
                    nodestr = json.toString();
                    appendColored(buf, nodestr, "#48D1CC");
                } else if (json instanceof Boolean) {
                    nodestr = json.toString();
                    appendColored(buf, nodestr, "#EF578F");
                }
                node.text = new SpannableString(buf);
                node.key = key;
                // The raw value is kept next to the styled text.
                node.value = json;
                node.parent = parent;
            }
            return node;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Appends text and colors only the appended range, from the builder's old length to its new
     * one, and ignores null text. Example: with "<a" already in the builder, appending " x" colors
     * characters 2 and 3. A color string that Color.parseColor cannot read throws
     * IllegalArgumentException.
     */
    public static final void appendColored(SpannableStringBuilder builder, String text, String color) {
        if (text == null) {
            return;
        }

        int start = builder.length();
        builder.append(text);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor(color)), start, builder.length(), 17);
    }

    /**
     * Puts one color span over the whole of text. Unlike appendColored it does not skip null text,
     * and it reads text.length().
     */
    public static final SpannableString colorize(String text, String color) {
        SpannableString string = new SpannableString(text);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor(color));
        string.setSpan(span, 0, text.length(), 17);
        return string;
    }
}
