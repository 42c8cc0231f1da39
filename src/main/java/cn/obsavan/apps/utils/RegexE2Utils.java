/*
 * Evaluates a chained extraction expression, such as .css(a).t(), against an input text and
 * returns a list of strings. evalList picks among whole-input, literal, script and chain
 * expressions; chains go to E2Parser, whose run reads items from E2Tokenizer one at a time and
 * keeps a working list (pending) and an output list (results). Each item either reshapes pending
 * inside run (position, filter, join, fetch, variable and alternative steps) or goes to applyFunc,
 * which applies regex, HTML, XML, JSON, codec or text functions to pending's first item.
 * selectItems and findGroups are static helpers used by those two steps. run mutates the parser's
 * fields, so evalList builds a new parser for each call.
 */
package cn.obsavan.apps.utils;

import android.util.Base64;

import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.extend.script.app.LocalScope;
import cn.obsavan.apps.extend.widgets.EV;
import cn.nr19.jian.utils.OItem;
import cn.obsavan.apps.luyou.net.NetUtils;
import cn.obsavan.apps.luyou.net.SslUtils;
import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.DimenUtils;

import com.blankj.utilcode.util.ConvertUtils;
import com.blankj.utilcode.util.EncodeUtils;
import com.blankj.utilcode.util.EncryptUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.Regex;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.parser.XmlTreeBuilder;
import org.jsoup.select.Elements;

/**
 * INSTANCE is the shared object through which callers reach evalList and evalFirst, and E2Parser
 * passes it as the first argument of the static helpers selectItems and findGroups.
 */
public final class RegexE2Utils
{
    @NotNull
    public static final RegexE2Utils INSTANCE;
    
    static {
        INSTANCE = new RegexE2Utils();
    }
    
    /**
     * Applies one expression to the input s. .all() and .q() return s alone, and expressions
     * passing the '.' check go to E2Parser. When the js= check passes, the script from index 3 on
     * runs with s as input. Any other expression is returned as a literal, as a single item.
     */
    @Nullable
    public final List<String> evalList(@NotNull String s, @NotNull final String expression, @Nullable final LocalScope localScope, @Nullable final EV ev) {
        // Any throwable raised below, including the wrapped parser error, leaves through
        // sneakyThrow unchanged, so callers can receive checked exceptions even though the method
        // declares none.
        try {
            final ArrayList<String> list;
            // The two whole-input expressions skip every branch and reach the shared add at the
            // end, so the result is the one-item list [s].
            if (!expression.equals(".all()") && !expression.equals(".q()")) {
                // The input text is passed as the parser's first constructor argument and the
                // expression as its second; the order matters to how the parser tells an untouched
                // value from a produced one.
                if (expression.startsWith(".")) {
                    try {
                        return new E2Parser(s, expression, localScope).run();
                    }
                    catch (final Exception ex) {
                        // The new exception carries the caught one only through its toString plus
                        // the failing expression; it is not attached as the cause.
                        throw new Exception("E2解析出错 " + ex + " : " + expression);
                    }
                }
                list = new ArrayList<String>();
                // Without the js= prefix the expression is returned as data: for example "abc"
                // gives ["abc"] whatever s holds.
                if (!expression.startsWith("js=")) {
                    list.add(expression);
                    return list;
                }
                // The script is the text after the three-character prefix, so "js=x" runs "x"; the
                // string run2 returns replaces s and becomes the single item added below.
                final JsUtils jsUtils = new JsUtils(s, localScope, ev);
                final String substring = expression.substring(3);
                s = jsUtils.run2(substring);
            }
            else {
                list = new ArrayList<String>();
            }
            list.add(s);
            return list;
        }
        catch (final Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    
    /**
     * Reduces evalList to one string: its first item, or "" when the list is null or empty.
     * Further items are dropped, and exceptions from evalList are not caught here.
     */
    @NotNull
    public final String evalFirst(@NotNull final String s, @NotNull final String reg, @Nullable final LocalScope localScope, @Nullable final EV ev) {
        final List<String> list = this.evalList(s, reg, localScope, ev);
        if (list == null) {
            return "";
        }
        if (list.size() > 0) {
            return list.get(0);
        }
        return "";
    }
    
    // Lets checked exceptions pass through a method that does not declare them
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Because T is erased, the cast checks nothing and the throwable is rethrown as it is; the
        // RuntimeException return type lets call sites write throw sneakyThrow(...) so the
        // compiler accepts the method's end.
        throw (T) thrown;
    }
    
    /**
     * Picks items from list by a position spec, either one index or a start,end range with end
     * exclusive, and returns them in a new list; list itself is only read. A non-numeric range
     * bound makes Integer.parseInt throw.
     */
    public static final List<String> selectItems(final RegexE2Utils utils, final List<String> list, final String s) throws Exception {
        final ArrayList<String> c = new ArrayList<String>();
        int index = 0;
        // "##" and the full-width comma are turned into a plain comma first, so "1##3", "1，3" and
        // "1,3" all describe the same range.
        final String n = s.replace("##", ",").replace("，", ",");
        if (n.contains(",")) {
            final String startText = StringUtilsKt.substringBefore(n, ",");
            final String endText = StringUtilsKt.substringAfter(n, ",");
            // Empty bounds default to 0, and an end below 1 counts back from the list's size. With
            // 5 items, "1,-1" gives start 1 and end -1+5=4, selecting indices 1 to 3; "2," gives
            // end 0+5=5, selecting indices 2 to 4; "," selects all five.
            final int start = startText.length() == 0 ? 0 : Integer.parseInt(startText);
            int end;
            if (endText.length() == 0) {
                end = 0;
            }
            else {
                end = Integer.parseInt(endText);
            }
            if (end < 1) {
                end += list.size();
            }
            new Elements();
            // Every index is visited and those in [start, end) are kept, so a start at or past end
            // gives an empty list instead of an error.
            for (int size = list.size(); index < size; ++index) {
                if (index >= start && index < end) {
                    c.add(list.get(index));
                }
            }
        }
        else {
            // A value of -1 from toInt stands for the last index, which is 4 for a 5-item list.
            // Any other value outside 0 to size-1 throws with a message naming the spec, the index
            // and the size.
            int w = StringUtilsKt.toInt(n);
            if (w == -1) {
                w = list.size() - 1;
            }
            index = w;
            if (index >= list.size() || index < 0) {
                throw new Exception("[ .i(" + n + ") ] 欲取位置[" + index + "]大于实际内容长度[" + list.size() + "] ");
            }
            c.add(list.get(index));
        }
        return c;
    }
    
    /**
     * Returns the whole text of every match when b is false, or only the capture groups of the
     * first match when b is true. A pattern without groups then gives an empty list. Returns null
     * when pattern is null, s or reg is empty, or nothing matched.
     */
    public static final List<String> findGroups(final RegexE2Utils utils, final String s, final String pattern, final boolean b) {
        // The rewrite below turns escaped parentheses into plain grouping parentheses and keeps
        // every other backslash, so a\(\d+\)b becomes a(\d+)b while a bare "(" also stays a group.
        // This suits chain values, where the tokenizer ends a value at the first unescaped ")" and
        // so a closing group parenthesis must be written escaped.
        if (pattern != null) {
            // Placeholders protect backslashes and parentheses while the pattern is rewritten
            final String reg = ((((((pattern.replaceAll("\\\\", "qosdfweix8").replaceAll("\\(", "uu89xsdlow")).replaceAll("\\)", "oo00pxsfwe")).replace(new StringBuilder("qosdfweix8").append(new Regex("uu89xsdlow")).toString(), "uu89xsdlow")).replace(new StringBuilder("qosdfweix8").append(new Regex("oo00pxsfwe")).toString(), "oo00pxsfwe")).replaceAll("oo00pxsfwe", "\\)")).replaceAll("uu89xsdlow", "\\(")).replaceAll("qosdfweix8", "\\\\");
            // list receives the answer, while matches keeps, for each match, the whole match
            // followed by every group in order.
            final ArrayList<String> list = new ArrayList<String>();
            final ArrayList<List<String>> matches = new ArrayList<List<String>>();
            if (!StringUtilsKt.isEmpty(s) && !StringUtilsKt.isEmpty(reg)) {
                // Flag 8 is Pattern.MULTILINE, so ^ and $ match at every line. A capture group
                // that did not take part in a match is kept as an empty string.
                final Matcher matcher = Pattern.compile(reg, 8).matcher(s);
                // For s = "a1b22" and the pattern (\d+), the first match records ["1", "1"] and
                // the second ["22", "22"].
                while (matcher.find()) {
                    final ArrayList<String> matchGroups = new ArrayList<String>();
                    final String group = matcher.group();
                    matchGroups.add(group);
                    final int groupCount = matcher.groupCount();
                    int i = 0;
                    while (i < groupCount) {
                        ++i;
                        String captured = matcher.group(i);
                        if (captured == null) {
                            captured = "";
                        }
                        matchGroups.add(captured);
                    }
                    matches.add(matchGroups);
                }
            }
            if (matches.size() != 0) {
                // With b set, the whole-match entry of the first match is removed to leave only
                // its groups, which is ["1"] in the example above; without b the result is each
                // whole match, ["1", "22"].
                if (b) {
                    list.addAll(matches.get(0));
                    if (list.size() > 0) {
                        list.remove(0);
                    }
                    return list;
                }
                for (final List<String> match : matches) {
                    if (match.size() >= 1) {
                        list.add(match.get(0));
                    }
                }
                return list;
            }
        }
        return null;
    }
    
    /**
     * Runs one chain over one input text. run drains the tokenizer item by item; some names
     * reshape pending directly, the rest go through applyFunc, whose result replaces pending.
     * Concatenating items move pending's first item onto the last entry of results, and at the end
     * mode decides how pending and results are merged into the returned list.
     */
    public static final class E2Parser
    {
        /**
         * 0 until a concatenating or collecting item is met, then 2 after c or tx and 1 after ix
         * or xu; the last such item decides how run merges pending into results at the end.
         */
        public int mode;
        /**
         * Holds the first constructor argument, which from evalList is the input text, not the
         * expression. It seeds pending at the start and after each reset, and equality with it
         * marks pending as untouched, so a step whose output exactly equals the input is also
         * treated as untouched.
         */
        @NotNull
        public final String fullExpr;
        /**
         * Scope for the variable items var, vx, vj and invar; when it is null those lookups yield
         * an empty string.
         */
        @Nullable
        public final LocalScope context;
        /**
         * Set by or when the step before it produced a non-empty first item; the loop checks it
         * before handling each following item and ends there.
         */
        public boolean stopped;
        /**
         * Output list. Concatenating items extend its last entry, collecting items add whole
         * entries, and run returns this list itself unless it stayed empty outside mode 1.
         */
        @NotNull
        public final ArrayList<String> results;
        /**
         * Working list of the current step. applyFunc reads only its first item, except dx, while
         * i, il, is, it and st work on all items.
         */
        @NotNull
        public final ArrayList<String> pending;
        /**
         * The chain text that run hands to E2Tokenizer.
         */
        @NotNull
        public final String remaining;
        
        /**
         * Argument order matters here: evalList passes the input text first and the expression
         * second.
         */
        public E2Parser(@NotNull final String fullExpr, @NotNull final String remaining, @Nullable final LocalScope context) {
            this.fullExpr = fullExpr;
            this.remaining = remaining;
            this.context = context;
            this.results = new ArrayList<String>();
            this.pending = new ArrayList<String>();
        }
        
        /**
         * Returns the chain's result, or null when the chain text is blank. The returned list is
         * the parser's own results or pending field, not a copy.
         */
        @Nullable
        public final List<String> run() throws Exception {
            final String remaining = this.remaining;
            if (remaining == null || remaining.length() == 0
                    || remaining.replaceAll("\\s", "").length() == 0) {
                return null;
            }
            this.stopped = false;
            this.results.clear();
            this.pending.clear();
            // pending starts as the single input text, so the first function item reads that text.
            this.pending.add(this.fullExpr);
            final E2Tokenizer tokenizer = new E2Tokenizer(this.remaining);
            // nextItem is called outside the try in the loop, so a malformed item (no leading dot,
            // no "(" or no closing ")") always aborts the run, even when the chain contains .or().
            OItem nextItem = tokenizer.nextItem();
            int n = 0;
            for (; nextItem != null; nextItem = tokenizer.nextItem()) {
                ++n;
                // Once an or has accepted the value before it, the loop ends here, skipping the
                // item just read and everything after it.
                if (this.stopped) {
                    break;
                }
                try {
                    final String a = nextItem.getA();
                    switch (a) {
                        // c and tx join text. With input "ab" and .tj(1).tx(-).tj(2): tj gives
                        // pending ["ab1"]; tx appends it to the empty results, giving ["ab1"],
                        // then "-", giving ["ab1-"], and resets pending to ["ab"]; tj gives
                        // ["ab2"]; at the end pending is appended again, so the result is
                        // ["ab1-ab2"].
                        case "c":
                        case "tx": {
                            this.mode = 2;
                            if (this.pending.size() != 0) {
                                final String first = this.pending.get(0);
                                // An empty first item or one still equal to the input is not
                                // carried over, so .tx(x) as the very first item yields ["x"]
                                // instead of the input followed by "x".
                                if (first.length() > 0 && !first.equals(this.fullExpr)) {
                                    if (this.results.size() >= 1) {
                                        final int last = this.results.size() - 1;
                                        this.results.set(last, this.results.get(last) + this.pending.get(0));
                                    }
                                    else {
                                        this.results.add(this.pending.get(0));
                                    }
                                }
                            }
                            // An empty value adds nothing but still ends the current segment, so
                            // .tx() joins two segments with no separator.
                            if (!"".equals(nextItem.getV())) {
                                if (this.results.size() >= 1) {
                                    final int last = this.results.size() - 1;
                                    this.results.set(last, this.results.get(last) + nextItem.getV());
                                }
                                else {
                                    this.results.add(nextItem.getV());
                                }
                            }
                            // Resetting to the input lets the next segment start again from the
                            // input text.
                            this.pending.clear();
                            this.pending.add(this.fullExpr);
                            continue;
                        }
                        // i narrows pending by position through selectItems: .i(0) keeps the first
                        // item and .i(1,3) keeps items 1 and 2.
                        case "i": {
                            final List<String> selected = RegexE2Utils.selectItems(RegexE2Utils.INSTANCE, this.pending, nextItem.getV());
                            this.pending.clear();
                            this.pending.addAll(selected);
                            continue;
                        }
                        // ij appends its value as one more item, so later list steps see it
                        // alongside the current items.
                        case "ij": {
                            this.pending.add(nextItem.getV());
                            continue;
                        }
                        // il keeps items that the value's regex matches as a whole, since Kotlin's
                        // Regex.matches needs the entire item to match: with .il(\d+) the items
                        // "12" and "a1" give ["12"]. The Regex is rebuilt for each item.
                        case "il": {
                            final ArrayList<String> list = new ArrayList<String>();
                            for (final String item : this.pending) {
                                if (new Regex(nextItem.getV()).matches(item)) {
                                    list.add(item);
                                }
                            }
                            this.pending.clear();
                            this.pending.addAll(list);
                            continue;
                        }
                        // is does the reverse of il: it drops items the regex matches as a whole
                        // and keeps the rest.
                        case "is": {
                            final ArrayList<String> list = new ArrayList<String>();
                            for (final String item : this.pending) {
                                if (!new Regex(nextItem.getV()).matches(item)) {
                                    list.add(item);
                                }
                            }
                            this.pending.clear();
                            this.pending.addAll(list);
                            continue;
                        }
                        // it and st merge all items into one, putting the value after every item
                        // including the last: ["a", "b"] with .st(,) becomes ["a,b,"], and an
                        // empty pending becomes [""].
                        case "it":
                        case "st": {
                            final Iterator<String> iterator = this.pending.iterator();
                            String joined = "";
                            while (iterator.hasNext()) {
                                joined = joined + iterator.next() + nextItem.getV();
                            }
                            this.pending.clear();
                            this.pending.add(joined);
                            continue;
                        }
                        // ix and xu collect: the current items go into results as separate
                        // entries, pending returns to the input, and mode 1 makes the end of run
                        // append the final pending in full too.
                        case "ix":
                        case "xu": {
                            this.mode = 1;
                            this.results.addAll(this.pending);
                            this.pending.clear();
                            this.pending.add(this.fullExpr);
                            continue;
                        }
                        // Fetch items. As the first item (n == 1) pending is cleared and the value
                        // is the URL. Later, a non-empty value is the URL and the current first
                        // item is first appended to results as tx does; an empty value takes the
                        // current first item as the URL.
                        case "jz":
                        case "jz2":
                        case "get0":
                        case "get1": {
                            if (n == 1) {
                                this.pending.clear();
                            }
                            else if (!"".equals(nextItem.getV())) {
                                if (this.results.size() >= 1) {
                                    final int last = this.results.size() - 1;
                                    this.results.set(last, this.results.get(last) + this.pending.get(0));
                                }
                                else {
                                    this.results.add(this.pending.get(0));
                                }
                            }
                            else {
                                nextItem.setV(this.pending.get(0));
                            }
                            this.pending.clear();
                            String body;
                            // jz2 and get0 fetch with jsoup: a 10-second timeout, the socket
                            // factory from SslUtils, a browser-like Accept header, AppData's user
                            // agent and any content type; the body is the parsed document
                            // serialized back to HTML, so a JSON reply arrives wrapped in html and
                            // body tags. jz and get1 use NetUtils.getString. A null body throws
                            // with the URL in the message.
                            if (!"jz2".equals(nextItem.getA()) && !"get0".equals(nextItem.getA())) {
                                body = NetUtils.getString(nextItem.getV(), null);
                                if (body == null) {
                                    throw new Exception("无法加载网络内容，目标地址：" + nextItem.getV());
                                }
                            }
                            else {
                                final String url = nextItem.getV();
                                try {
                                    final Connection connection = Jsoup.connect(url).timeout(10000);
                                    connection.sslSocketFactory(SslUtils.INSTANCE.createSocketFactory());
                                    connection.header("Accept", "text/html, application/xhtml+xml, application/xml; q=0.9, */*; q=0.8");
                                    final AppData appData = AppData.INSTANCE;
                                    connection.userAgent(AppData.webViewCoreUa);
                                    connection.ignoreContentType(true);
                                    final Element element = connection.get();
                                    body = element.html();
                                }
                                catch (final Exception ex) {
                                    ex.printStackTrace();
                                    body = null;
                                }
                                if (body == null) {
                                    throw new Exception("无法加载网络内容，目标地址：" + nextItem.getV());
                                }
                            }
                            this.pending.add(body);
                            continue;
                        }
                        // or ends the chain when the step before it produced a non-empty first
                        // item, and otherwise resets pending to the input for the next
                        // alternative. With .z(a\d).or().tj(!), input "b" fails the regex, so
                        // pending is [""], or resets and the result is ["b!"]; input "a1" stops at
                        // or with ["a1"].
                        case "or": {
                            if (this.pending.size() >= 1 && !"".equals(this.pending.get(0))) {
                                this.stopped = true;
                                continue;
                            }
                            this.stopped = false;
                            this.pending.clear();
                            this.pending.add(this.fullExpr);
                            continue;
                        }
                        // var and vx carry pending's first item over to results as tx does, then
                        // set pending to the named variable, or "" when there is no scope or no
                        // such variable. With input "a", .tj(-).var(k) gives ["a-" followed by k's
                        // value].
                        case "vx":
                        case "var": {
                            if (this.pending.size() != 0) {
                                final String first = this.pending.get(0);
                                if (first.length() > 0 && !first.equals(this.fullExpr)) {
                                    if (this.results.size() >= 1) {
                                        final int last = this.results.size() - 1;
                                        this.results.set(last, this.results.get(last) + this.pending.get(0));
                                    }
                                    else {
                                        this.results.add(this.pending.get(0));
                                    }
                                }
                            }
                            this.pending.clear();
                            final LocalScope context = this.context;
                            if (context != null) {
                                final String value = context.getString(nextItem.getV());
                                if (value != null) {
                                    this.pending.add(value);
                                    continue;
                                }
                            }
                            this.pending.add("");
                            continue;
                        }
                        // Any other name goes to applyFunc; its list, or [""] when it returns null
                        // or nothing, becomes pending, so a failed extraction leaves one empty
                        // item that or treats as no result.
                        default: {
                            final List<String> list = this.applyFunc(nextItem);
                            this.pending.clear();
                            if (list != null) {
                                this.pending.addAll(list);
                            }
                            if (this.pending.size() == 0) {
                                this.pending.add("");
                            }
                            continue;
                        }
                    }
                }
                catch (final Exception e) {
                    // A failing step is fatal unless the unread rest of the chain contains the
                    // exact text .or(); then pending becomes [""] and that or moves on to its
                    // alternative. Only a later .or() counts, because source has already been cut
                    // past the current item.
                    e.printStackTrace();
                    if (!tokenizer.source.contains(".or()")) {
                        throw new Exception(e.toString());
                    }
                    this.pending.clear();
                    this.pending.add("");
                }
            }
            // In mode 1 pending is appended without the input check used below, so a chain that
            // ends right after xu adds the input text as its last item.
            if (this.mode == 1) {
                this.results.addAll(this.pending);
            }
            else {
                // When nothing was concatenated or collected, the answer is pending itself; if no
                // step changed it, that is [input].
                if (this.results.size() == 0) {
                    return this.pending;
                }
                // Otherwise pending's first item, unless still equal to the input, is glued onto
                // the last result, closing the final segment of a tx chain.
                if (this.pending.size() > 0 && !this.pending.get(0).equals(this.fullExpr)) {
                    final int last = this.results.size() - 1;
                    this.results.set(last, this.results.get(last) + this.pending.get(0));
                }
            }
            return this.results;
        }
        
        /**
         * Applies one function item to pending's first item, or to all items for dx, and returns
         * the new items or null for none. List functions return directly; the text functions fall
         * out of the first switch and share the final trim, returning one item or null. An unknown
         * name throws, which run treats as fatal unless a later .or() follows.
         */
        public final List<String> applyFunc(final OItem oItem) throws Exception {
            if (this.pending.size() < 1) {
                return null;
            }
            String s = this.pending.get(0);
            final String a = oItem.getA();
            switch (a) {
                // z and zz give the whole text of every regex match, while z2 and zz2 give the
                // groups of the first match; escaped parentheses in the value become groups as
                // findGroups describes.
                case "z":
                case "zz": {
                    return RegexE2Utils.findGroups(RegexE2Utils.INSTANCE, s, oItem.getV(), false);
                }
                case "z2":
                case "zz2": {
                    return RegexE2Utils.findGroups(RegexE2Utils.INSTANCE, s, oItem.getV(), true);
                }
                // dx reverses pending: ["a", "b", "c"] becomes ["c", "b", "a"].
                case "dx": {
                    final ArrayList<String> list = new ArrayList<String>();
                    final Iterator<String> iterator = this.pending.iterator();
                    while (iterator.hasNext()) {
                        list.add(0, iterator.next());
                    }
                    return list;
                }
                // fg splits the first item into a list; Kotlin's split keeps empty pieces, so
                // "a,,b" split at , gives ["a", "", "b"].
                case "fg": {
                    if ("".equals(oItem.getV())) {
                        // An empty value splits at line breaks. Otherwise the value is a regex, and
                        // limit 0 in Kotlin's split means no limit, with trailing empty strings
                        // kept.
                        return StringsKt.split(s, new String[]{"\n"}, false, 0);
                    }
                    return new Regex(oItem.getV()).split(s, 0);
                }
                // xml parses the first item with jsoup's XML tree builder, so tag case is kept and
                // no html or body wrapper is added, then returns every element matched by the CSS
                // selector in the value as its outer markup. An empty selector returns the text as
                // it is; a parse or selector error gives null.
                case "xml": {
                    final String v = oItem.getV();
                    ArrayList<String> list2;
                    try {
                        list2 = new ArrayList<String>();
                        if (StringUtilsKt.isEmpty(v)) {
                            list2.add(s);
                        }
                        else {
                            final Iterator<Element> iterator = Jsoup.parse(s, "", new Parser(new XmlTreeBuilder())).select(v).iterator();
                            while (iterator.hasNext()) {
                                list2.add(iterator.next().outerHtml());
                            }
                        }
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                        list2 = null;
                    }
                    return list2;
                }
                // json returns the entries of a JSON array as strings: the whole first item as an
                // array when the value is empty, or else the member named by the value. Nested
                // objects and arrays come back as their JSON text, and text that does not parse
                // gives null.
                case "json": {
                    final String v = oItem.getV();
                    final ArrayList<String> list = new ArrayList<String>();
                    // Text longer than 10 characters that starts with "<" has its tags removed
                    // first, so JSON wrapped in markup, such as a page fetched by jz2, can still
                    // be parsed; entities in it stay encoded.
                    if (s.length() > 10 && s.substring(0, 1).equals("<")) {
                        final String stripped = s.replaceAll("<(/|)\\w+[^>]*>", "");
                        if (stripped != null) {
                            s = stripped;
                        }
                    }
                    final boolean noKey = StringUtilsKt.isEmpty(v);
                    JSONArray array;
                    if (noKey) {
                        try {
                            array = new JSONArray(s);
                        }
                        catch (final Exception ex) {
                            return null;
                        }
                    }
                    else {
                        final JSONObject object;
                        try {
                            object = new JSONObject(s);
                        }
                        catch (final Exception ex) {
                            return null;
                        }
                        // isNull is true both for a missing key and for a JSON null, so either
                        // gives null.
                        if (object.isNull(v)) {
                            return null;
                        }
                        array = null;
                        try {
                            array = object.getJSONArray(v);
                        }
                        catch (final Exception ignored) {
                        }
                        // A member that is not an array becomes a one-element array through
                        // getString: {"k":5} with .json(k) gives ["5"].
                        if (array == null) {
                            try {
                                array = new JSONArray();
                                array.put(object.getString(v));
                            }
                            catch (final Exception ex) {
                                return null;
                            }
                        }
                    }
                    // An error while reading entries returns the entries collected so far.
                    try {
                        final int length = array.length();
                        for (int i = 0; i < length; ++i) {
                            list.add(array.get(i).toString());
                        }
                        return list;
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                        return list;
                    }
                }
                // css and get parse the first item as an HTML document and return each element
                // matching the selector in the value as its outer HTML, so .css(a) on a page with
                // two links gives two items. An empty selector returns the text as it is; parse or
                // selector errors give null.
                case "css":
                case "get": {
                    final String v = oItem.getV();
                    ArrayList<String> list;
                    try {
                        list = new ArrayList<String>();
                        if (StringUtilsKt.isEmpty(v)) {
                            list.add(s);
                        }
                        else {
                            final Element element = Jsoup.parse(s);
                            final Iterator<Element> iterator = element.select(v).iterator();
                            while (iterator.hasNext()) {
                                list.add(iterator.next().toString());
                            }
                        }
                    }
                    catch (final Exception ex) {
                        ex.printStackTrace();
                        list = null;
                    }
                    return list;
                }
                // byt and bytt return, as outer HTML, each element inside body whose own text, not
                // counting its children, contains a match for the regex in the value.
                case "byt":
                case "bytt": {
                    final String v = oItem.getV();
                    final ArrayList<String> list = new ArrayList<String>();
                    final Iterator<Element> iterator = Jsoup.parse(s).body().getElementsMatchingOwnText(v).iterator();
                    while (iterator.hasNext()) {
                        list.add(iterator.next().toString());
                    }
                    return list;
                }
                // a, src and href read one attribute of the first element inside body: src and
                // href read the attribute of their own name, and a reads the one named in its
                // value, as in .a(data-id). An empty attribute, or a body without elements, gives
                // null.
                case "a":
                case "src":
                case "href": {
                    final Element element = Jsoup.parse(s).body();
                    if (element.children().size() != 0) {
                        final String attrName = "a".equals(oItem.getA()) ? oItem.getV() : oItem.getA();
                        final String value = element.child(0).attr(attrName);
                        if (!StringUtilsKt.isEmpty(value)) {
                            final ArrayList<String> list = new ArrayList<String>();
                            list.add(value);
                            return list;
                        }
                    }
                    return null;
                }
                // These names are text functions handled in the switch below; a name listed
                // neither here nor above throws.
                case "d":
                case "e":
                case "n":
                case "t":
                case "ct":
                case "dn":
                case "en":
                case "th":
                case "tj":
                case "tv":
                case "ty":
                case "tz":
                case "vj":
                case "md5":
                case "th2":
                case "tsk":
                case "ty2":
                case "tz2":
                case "tzc":
                case "dn64":
                case "en64":
                case "html":
                case "time":
                case "tzc2":
                case "invar": {
                    break;
                }
                default: {
                    throw new Exception(new StringBuilder("未知的函数").append(oItem.getA()).toString());
                }
            }
            // Text functions: the result is the trimmed text, or null when it is empty
            final String funcName = oItem.getA();
            // Charset used by the cipher forms of dn and en when their charset field is empty.
            String charsetName = "utf-8";
            switch (funcName) {
                case "t": {
                    // t removes opening and closing tags whose name starts with a word character,
                    // so "<p>a<br/>b</p>" becomes "ab"; comments and entities are left as they
                    // are.
                    s = s.replaceAll("<(/|)\\w+[^>]*>", "");
                    if (s == null) {
                        s = "";
                    }
                    break;
                }
                // ct and tj append the value: "ab" with .tj(c) gives "abc".
                case "ct":
                case "tj": {
                    s = new StringBuilder(s).append(oItem.getV()).toString();
                    break;
                }
                // dn decodes. A value without a comma is md5, 64 or base64, or otherwise a charset
                // name for URL decoding. The comma form has six fields,
                // algorithm,transformation,key,charset,format,iv, where key and IV are taken as
                // UTF-8 bytes.
                case "dn": {
                    String v = oItem.getV();
                    if (!v.contains(",")) {
                        final String type = oItem.getV();
                        if (type.equals("md5")) {
                            s = DimenUtils.getMD5(s);
                            break;
                        }
                        if (type.equals("64") || type.equals("base64")) {
                            final Charset b = StandardCharsets.UTF_8;
                            final byte[] bytes = s.getBytes(b);
                            // Flag 0 is Base64.DEFAULT; text that is not valid Base64 makes decode
                            // throw IllegalArgumentException.
                            final byte[] bs = Base64.decode(bytes, 0);
                            s = new String(bs, b);
                            break;
                        }
                    }
                    else {
                        final String algorithm = StringUtilsKt.substringBefore(v, ",");
                        if (algorithm != null) {
                            v = algorithm;
                        }
                        // Kotlin's split keeps empty fields, so a spec with an empty charset field
                        // still counts six fields and then uses utf-8.
                        final List<String> list = StringsKt.split(oItem.getV(), new String[]{","}, false, 0);
                        if (v.equals("3des") && list.size() == 6) {
                            final String transformation = list.get(1);
                            final String key = list.get(2);
                            final String charsetOption = list.get(3);
                            final String format = list.get(4);
                            final String iv = list.get(5);
                            if (charsetOption.length() != 0) {
                                charsetName = charsetOption;
                            }
                            // With format hex the input is read as a hex string; any other format
                            // reads it as Base64 of its bytes in the chosen charset. In both cases
                            // the decrypted bytes are decoded with that charset.
                            if ("hex".equals(format)) {
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                final byte[] ivBytes = iv.getBytes(b);
                                s = new String(EncryptUtils.decrypt3DES(ConvertUtils.hexString2Bytes(s), keyBytes, transformation, ivBytes), Charset.forName(charsetName));
                            }
                            else {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                final byte[] ivBytes = iv.getBytes(b);
                                s = new String(EncryptUtils.decrypt3DES(EncodeUtils.base64Decode(bytes), keyBytes, transformation, ivBytes), charset);
                            }
                            break;
                        }
                        else if (v.equals("des") && list.size() == 6) {
                            // des and aes use the same six fields and format handling as 3des,
                            // with the matching EncryptUtils call.
                            final String transformation = list.get(1);
                            final String key = list.get(2);
                            final String charsetOption = list.get(3);
                            final String format = list.get(4);
                            final String iv = list.get(5);
                            if (charsetOption.length() != 0) {
                                charsetName = charsetOption;
                            }
                            if ("hex".equals(format)) {
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                final byte[] ivBytes = iv.getBytes(b);
                                s = new String(EncryptUtils.decryptDES(ConvertUtils.hexString2Bytes(s), keyBytes, transformation, ivBytes), Charset.forName(charsetName));
                            }
                            else {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                final byte[] ivBytes = iv.getBytes(b);
                                s = new String(EncryptUtils.decryptDES(EncodeUtils.base64Decode(bytes), keyBytes, transformation, ivBytes), charset);
                            }
                            break;
                        }
                        else if (v.equals("aes") && list.size() == 6) {
                            final String transformation = list.get(1);
                            final String key = list.get(2);
                            final String charsetOption = list.get(3);
                            final String format = list.get(4);
                            final String iv = list.get(5);
                            if (charsetOption.length() != 0) {
                                charsetName = charsetOption;
                            }
                            if ("hex".equals(format)) {
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                final byte[] ivBytes = iv.getBytes(b);
                                s = new String(EncryptUtils.decryptAES(ConvertUtils.hexString2Bytes(s), keyBytes, transformation, ivBytes), Charset.forName(charsetName));
                            }
                            else {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                final byte[] ivBytes = iv.getBytes(b);
                                s = new String(EncryptUtils.decryptAES(EncodeUtils.base64Decode(bytes), keyBytes, transformation, ivBytes), charset);
                            }
                            break;
                        }
                    }
                    // Any value that did not break above, a comma form naming no known cipher
                    // included, is then used as the charset name for URL decoding. An unsupported
                    // name leaves s as it was.
                    // Malformed % escapes throw IllegalArgumentException, which is not caught
                    // here.
                    final String code = oItem.getV();
                    if (StringUtilsKt.isEmpty(s)) {
                        break;
                    }
                    try {
                        s = URLDecoder.decode(s, code);
                    }
                    catch (final UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    }
                    break;
                }
                // en mirrors dn: md5, 64 or base64 without a comma, the same six-field cipher
                // form, and otherwise URL encoding with the value as the charset name.
                case "en": {
                    String v = oItem.getV();
                    if (!v.contains(",")) {
                        final String type = oItem.getV();
                        if (type.equals("md5")) {
                            s = DimenUtils.getMD5(s);
                            break;
                        }
                        if (type.equals("64") || type.equals("base64")) {
                            final Charset b = StandardCharsets.UTF_8;
                            final byte[] bytes = s.getBytes(b);
                            // Base64.DEFAULT breaks output into 76-character lines and ends it
                            // with a line break; the final trim removes the last one, but breaks
                            // inside longer output remain.
                            final byte[] bs = Base64.encode(bytes, 0);
                            s = new String(bs, b);
                            break;
                        }
                    }
                    else {
                        final String algorithm = StringUtilsKt.substringBefore(v, ",");
                        if (algorithm != null) {
                            v = algorithm;
                        }
                        final List<String> list = StringsKt.split(oItem.getV(), new String[]{","}, false, 0);
                        if (v.equals("3des") && list.size() == 6) {
                            final String transformation = list.get(1);
                            final String key = list.get(2);
                            final String charsetOption = list.get(3);
                            final String format = list.get(4);
                            final String iv = list.get(5);
                            if (charsetOption.length() != 0) {
                                charsetName = charsetOption;
                            }
                            // Encryption reads the plaintext in the chosen charset; hex format
                            // returns the ciphertext as a hex string and any other format as
                            // Base64 text.
                            if ("hex".equals(format)) {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                s = ConvertUtils.bytes2HexString(EncryptUtils.encrypt3DES(bytes, keyBytes, transformation, iv.getBytes(b)));
                            }
                            else {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                s = new String(EncodeUtils.base64Encode(EncryptUtils.encrypt3DES(bytes, keyBytes, transformation, iv.getBytes(b))), b);
                            }
                            break;
                        }
                        else if (v.equals("des") && list.size() == 6) {
                            final String transformation = list.get(1);
                            final String key = list.get(2);
                            final String charsetOption = list.get(3);
                            final String format = list.get(4);
                            final String iv = list.get(5);
                            if (charsetOption.length() != 0) {
                                charsetName = charsetOption;
                            }
                            if ("hex".equals(format)) {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                s = ConvertUtils.bytes2HexString(EncryptUtils.encryptDES(bytes, keyBytes, transformation, iv.getBytes(b)));
                            }
                            else {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                s = new String(EncodeUtils.base64Encode(EncryptUtils.encryptDES(bytes, keyBytes, transformation, iv.getBytes(b))), b);
                            }
                            break;
                        }
                        else if (v.equals("aes") && list.size() == 6) {
                            final String transformation = list.get(1);
                            final String key = list.get(2);
                            final String charsetOption = list.get(3);
                            final String format = list.get(4);
                            final String iv = list.get(5);
                            if (charsetOption.length() != 0) {
                                charsetName = charsetOption;
                            }
                            if ("hex".equals(format)) {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                s = ConvertUtils.bytes2HexString(EncryptUtils.encryptAES(bytes, keyBytes, transformation, iv.getBytes(b)));
                            }
                            else {
                                final Charset charset = Charset.forName(charsetName);
                                final byte[] bytes = s.getBytes(charset);
                                final Charset b = StandardCharsets.UTF_8;
                                final byte[] keyBytes = key.getBytes(b);
                                s = new String(EncodeUtils.base64Encode(EncryptUtils.encryptAES(bytes, keyBytes, transformation, iv.getBytes(b))), b);
                            }
                            break;
                        }
                    }
                    // Reached when no md5, Base64 or cipher form applied; any exception from
                    // encoding is swallowed, leaving the text unchanged.
                    final String code = oItem.getV();
                    try {
                        s = URLEncoder.encode(s, code);
                    }
                    catch (final Exception ignored) {
                    }
                    break;
                }
                case "th":
                case "th2": {
                    // th and th2 take target##replacement. th treats the target as a regex and the
                    // replacement under replaceAll rules, where $ and \ are special; th2 replaces
                    // literal text.
                    final String v = oItem.getV();
                    // First "##" that is not escaped by an odd number of backslashes
                    int index = 0;
                    while (true) {
                        index = v.indexOf("##", index);
                        if (index == -1) {
                            break;
                        }
                        int prev = index - 1;
                        boolean escaped;
                        // Backslashes directly before the ## are counted: one escapes it, two form
                        // an escaped backslash and leave it active. In a\##b##c the first ## is
                        // escaped, so the search moves on to the second, giving target a\##b and
                        // replacement c; the backslash stays in the target, which th as a regex
                        // reads as a##b.
                        if (prev >= 0) {
                            String ch = v.substring(prev, prev + 1);
                            int count = 0;
                            while (ch.equals("\\")) {
                                ++count;
                                if (--prev >= 0) {
                                    ch = v.substring(prev, prev + 1);
                                    continue;
                                }
                                ch = "";
                            }
                            escaped = count % 2 == 1;
                        }
                        else {
                            escaped = false;
                        }
                        if (!escaped) {
                            break;
                        }
                        ++index;
                    }
                    // Without an unescaped ##, th and th2 both take the plain replace path, with the whole
                    // value and an empty string.
                    if (index == -1) {
                        // For example .th(abc) deletes every literal abc.
                        s = s.replace(oItem.getV(), "");
                        break;
                    }
                    final String target = oItem.getV().substring(0, index);
                    final String replacement = oItem.getV().substring(index + 2);
                    if ("th".equals(oItem.getA())) {
                        s = s.replaceAll(target, replacement);
                        break;
                    }
                    s = s.replace(target, replacement);
                    break;
                }
                // ty, tz, ty2 and tz2 cut the text at the value through StringUtilsKt; a null from
                // those helpers becomes empty, which the final trim turns into a null result.
                case "ty": {
                    s = StringUtilsKt.substringAfter(s, oItem.getV());
                    if (s == null) {
                        s = "";
                    }
                    break;
                }
                case "tz": {
                    s = StringUtilsKt.substringBefore(s, oItem.getV());
                    if (s == null) {
                        s = "";
                    }
                    break;
                }
                // vj and invar replace the text with the named variable from the scope, or with
                // empty text when there is no scope or no such variable.
                case "vj":
                case "invar": {
                    final StringBuilder builder = new StringBuilder();
                    final LocalScope context = this.context;
                    final String value = context != null ? context.getString(oItem.getV()) : null;
                    s = builder.append(value != null ? value : "").toString();
                    break;
                }
                case "md5": {
                    s = DimenUtils.getMD5(s);
                    break;
                }
                case "tsk": {
                    s = StringsKt.trim((CharSequence) s).toString();
                    break;
                }
                case "ty2": {
                    s = StringUtilsKt.substringAfterLast(s, oItem.getV());
                    if (s == null) {
                        s = "";
                    }
                    break;
                }
                case "tz2": {
                    s = StringUtilsKt.substringBeforeLast(s, oItem.getV());
                    if (s == null) {
                        s = "";
                    }
                    break;
                }
                // tzc keeps the first w characters and tzc2 the last w: "abcdef" with 3 gives
                // "abc" and "def". A count of 0, or text no longer than the count, is left
                // unchanged.
                case "tzc": {
                    final int w = StringUtilsKt.toInt(oItem.getV());
                    if (w == 0 || s.length() <= w) {
                        break;
                    }
                    s = s.substring(0, w);
                    break;
                }
                case "tzc2": {
                    final int w = StringUtilsKt.toInt(oItem.getV());
                    if (w == 0 || s.length() <= w) {
                        break;
                    }
                    s = s.substring(s.length() - w);
                    break;
                }
                // dn64 and en64 are the plain Base64 forms of dn and en, with the same DEFAULT
                // flag behaviour.
                case "dn64": {
                    final Charset b = StandardCharsets.UTF_8;
                    final byte[] bytes = s.getBytes(b);
                    final byte[] bs = Base64.decode(bytes, 0);
                    s = new String(bs, b);
                    break;
                }
                case "en64": {
                    final Charset b = StandardCharsets.UTF_8;
                    final byte[] bytes = s.getBytes(b);
                    final byte[] bs = Base64.encode(bytes, 0);
                    s = new String(bs, b);
                    break;
                }
                // html leaves the first item as it is, apart from the final trim.
                case "html": {
                    break;
                }
                // time ignores the text when the value is empty, 13 (milliseconds) or 10
                // (seconds); any other value is a SimpleDateFormat pattern, applied with the
                // default locale and time zone.
                case "time": {
                    final long l;
                    final String type = oItem.getV();
                    if (type.length() == 0 || type.equals("13")) {
                        l = System.currentTimeMillis();
                    }
                    else if (type.equals("10")) {
                        l = System.currentTimeMillis() / 1000;
                    }
                    else {
                        final SimpleDateFormat format;
                        final Date date;
                        // Text of exactly 10 or 13 characters is read as a timestamp, 10 meaning
                        // seconds: 1234567890 becomes 1234567890000 ms before formatting. Other
                        // lengths format the current time, and a 10- or 13-character text that is
                        // not a number makes Long.parseLong throw.
                        if (s.length() != 10 && s.length() != 13) {
                            final long currentTimeMillis = System.currentTimeMillis();
                            format = new SimpleDateFormat(oItem.getV());
                            date = new Date(currentTimeMillis);
                        }
                        else {
                            final long parseLong = Long.parseLong(s);
                            final long time = s.length() == 10 ? parseLong * 1000 : parseLong;
                            format = new SimpleDateFormat(oItem.getV());
                            date = new Date(time);
                        }
                        s = format.format(date);
                        break;
                    }
                    s = String.valueOf(l);
                    break;
                }
                default: {
                    s = "";
                    break;
                }
            }
            // Shared exit of the text functions: an empty or all-whitespace result becomes null,
            // which run turns into [""].
            final String trimmed = StringsKt.trim((CharSequence) s).toString();
            if (trimmed.length() == 0) {
                return null;
            }
            final ArrayList<String> list = new ArrayList<String>();
            list.add(trimmed);
            return list;
        }
        
        /**
         * Splits a chain such as .css(a).t() into items, eating source from the front on each
         * call. An item is a dot, a name up to the first "(", and a value up to the first
         * unescaped ")" or, in the @@ form, up to the first unescaped "@@)"; the name is stored
         * with setA and the value with setV. Backslashes stay in the value, so escapes reach the
         * function.
         */
        public static final class E2Tokenizer
        {
            /**
             * Unread rest of the chain. It is trimmed only once, so whitespace between items, as
             * in ".t() .z(x)", makes the next call throw because the text no longer starts with a
             * dot.
             */
            @NotNull
            public String source;
            public int pos;
            
            public E2Tokenizer(@NotNull final String e2Reg) {
                this.source = StringsKt.trim((CharSequence) e2Reg).toString();
            }
            
            /**
             * Returns the next item, or null once source is empty; throws when the text does not
             * start with a dot, has no "(", or has no unescaped ")".
             */
            @Nullable
            public final OItem nextItem() throws Exception {
                if (this.source.length() == 0) {
                    return null;
                }
                final OItem oItem = new OItem();
                if (!this.source.substring(0, 1).equals(".")) {
                    throw new Exception(new StringBuilder("未发现函数起始符 [ . ] ： ").append(this.source).append('\n').toString());
                }
                // The name runs to the first "(", so a dot inside it, as in .a.b(x), becomes part
                // of the name and later fails as an unknown function.
                final int b = this.source.indexOf("(", 0);
                if (b == -1) {
                    throw new Exception(new StringBuilder("代码无法识别 [ ").append(this.source).append(" ] ").toString());
                }
                final String substring = this.source.substring(1, b);
                oItem.setA(substring);
                final int start = b + 1;
                this.pos = this.pos + start;
                this.source = this.source.substring(start);
                // A value wrapped in @@ ... @@) may itself contain ")"
                if (this.source.length() > 5 && this.source.substring(0, 2).equals("@@")) {
                    // In the @@ form a ")" needs no escaping: .th(@@a)##b@@) gives the value
                    // a)##b. If no unescaped "@@)" is found, the plain scan below runs instead and
                    // the @@ stays in the value.
                    final String code = this.source;
                    int from = 2;
                    while (true) {
                        int end = code.indexOf("@@)", from);
                        if (end == -1) {
                            break;
                        }
                        int prev = end - 1;
                        boolean escaped;
                        if (prev >= 0) {
                            String ch = code.substring(prev, prev + 1);
                            int count = 0;
                            while (ch.equals("\\")) {
                                ++count;
                                if (--prev >= 0) {
                                    ch = code.substring(prev, prev + 1);
                                    continue;
                                }
                                ch = "";
                            }
                            escaped = count % 2 == 1;
                        }
                        else {
                            escaped = false;
                        }
                        // An escaped terminator such as \@@) is skipped and the search resumes one
                        // character later.
                        if (escaped) {
                            from = end + 1;
                            continue;
                        }
                        // The value leaves out both @@ markers, and source moves past the
                        // three-character terminator.
                        oItem.setV(this.source.substring(2, end));
                        end += 3;
                        this.pos = end;
                        this.source = this.source.substring(end);
                        return oItem;
                    }
                }
                // Plain form: the value ends at the first ")" not preceded by an odd number of
                // backslashes, so .z(a\)b) gives the value a\)b with the backslash kept.
                final String code = this.source;
                int end = 0;
                while (true) {
                    end = code.indexOf(")", end);
                    if (end == -1) {
                        break;
                    }
                    int prev = end - 1;
                    boolean escaped;
                    if (prev >= 0) {
                        String ch = code.substring(prev, prev + 1);
                        int count = 0;
                        while (ch.equals("\\")) {
                            ++count;
                            if (--prev >= 0) {
                                ch = code.substring(prev, prev + 1);
                                continue;
                            }
                            ch = "";
                        }
                        escaped = count % 2 == 1;
                    }
                    else {
                        escaped = false;
                    }
                    if (!escaped) {
                        break;
                    }
                    ++end;
                }
                // A value without any unescaped ")" is a syntax error that run does not catch.
                if (end == -1) {
                    throw new Exception(new StringBuilder("找不到结束符 [ ) ] ").append(this.source).toString());
                }
                oItem.setV(this.source.substring(0, end));
                final int next = this.pos = end + 1;
                // source drops the value and its ")", so the next call begins at the following
                // dot.
                this.source = this.source.substring(next);
                return oItem;
            }
        }
    }
}
