package cn.obsavan.toolutils;

import android.app.Application;
import android.graphics.Color;

import com.tugoubutu.liulanqi.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StringUtilsKt {
    /**
     * Reads a colour resource through the current Application, so callers need no Context of their
     * own.
     */
    public static final int getColorRes(int resId) {
        Application app = com.blankj.utilcode.util.Utils.getApp();
        return androidx.core.content.ContextCompat.getColor(app, resId);
    }

    // Resolves a colour name (up to three characters) or a colour string; -1 when it cannot be parsed
    public static final int parseColor(@NotNull String colorString) {
        // Short strings are first tried against the fixed named keys. A match returns its colour
        // at once, taken either from a resource or from a hex literal.
        if (colorString.length() <= 3) {
            switch (colorString) {
                case "\u5e95\u8272":
                    return com.blankj.utilcode.util.ColorUtils.getColor(R.color.back);
                case "\u68d5\u8272":
                    return Color.parseColor("#A52A2A");
                case "\u6a59\u8272":
                    return Color.parseColor("#FFA500");
                case "\u7070\u8272":
                    return Color.parseColor("#808080");
                case "\u767d\u8272":
                    return getColorRes(android.R.color.white);
                case "\u7d2b\u8272":
                    return Color.parseColor("#800080");
                case "\u7ea2\u8272":
                    return getColorRes(android.R.color.holo_red_dark);
                case "\u7eff\u8272":
                    return getColorRes(R.color.kuanlv);
                case "\u84dd\u8272":
                    return Color.parseColor("#0000FF");
                case "\u91d1\u8272":
                    return Color.parseColor("#FFD700");
                case "\u9752\u8272":
                    return Color.parseColor("#00FFFF");
                case "\u9ec4\u8272":
                    return Color.parseColor("#F2BD00");
                case "\u9ed1\u8272":
                    return Color.parseColor("#000000");
                case "\u540d\u79f0\u8272":
                    return getColorRes(R.color.name);
                case "\u5929\u84dd\u8272":
                    return Color.parseColor("#87CEEB");
                case "\u5e95\u82722":
                    return getColorRes(R.color.back2);
                case "\u63d0\u793a\u8272":
                    return getColorRes(R.color.msg);
                case "\u6807\u9898\u8272":
                    return getColorRes(R.color.title);
                case "\u6b63\u6587\u8272":
                    return getColorRes(R.color.text);
                case "\u7c89\u7ea2\u8272":
                    return Color.parseColor("#FFC0CB");
                case "\u975b\u9752\u8272":
                    return Color.parseColor("#4B0082");
                default:
                    break;
            }
        }
        // Anything else, including a short string that matched no key, goes to Color.parseColor,
        // such as "#FF0000" or "red". A failed parse keeps -1, which is also the int value of
        // opaque white "#FFFFFFFF".
        int color = -1;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {}
        return color;
    }

    @NotNull
    public static final String unescapeDelimiter(@NotNull String code, @NotNull String delimiter) {
        // Removes one backslash before each delimiter: with "&", a\&b becomes a&b. Two backslashes
        // before it lose only one, because the literal pair is replaced.
        return code.replace("\\" + delimiter, delimiter);
    }

    @Nullable
    public static final String substringBetween(@NotNull String str, @NotNull String st, @Nullable String et) {
        // Any empty or null argument gives null. The end marker is searched from just past the
        // first start marker, so "x[ab]c[d]" with "[" and "]" gives "ab".
        if (isEmpty(str) || isEmpty(st) || isEmpty(et)) {
            return null;
        }
        int start = str.indexOf(st);
        if (start == -1) {
            return null;
        }
        int from = st.length() + start;
        int end = str.indexOf(et, from);
        if (end == -1) {
            return null;
        }
        return str.substring(from, end);
    }

    @Nullable
    public static final String takeLeft(@NotNull String str, int count) {
        // A string shorter than count gives null; otherwise the result is its first count
        // characters. For example, ("hello", 3) gives "hel" and ("hi", 3) gives null.
        if (str.length() < count) {
            return null;
        }
        if (str.length() > count) {
            return str.substring(0, count);
        }
        return str;
    }

    @Nullable
    public static final String substringBeforeFrom(@NotNull String str, int startIndex, @NotNull String t) {
        try {
            // The search starts at startIndex, but the cut always runs from index 0: ("a=b=c", 2,
            // "=") gives "a=b". A hit at index 0 gives null. When t is absent, substring(0, -1)
            // throws and the catch returns null.
            int idx = str.indexOf(t, startIndex);
            if (idx != 0) {
                return str.substring(0, idx);
            }
            return null;
        } catch (Exception unused) {
            return null;
        }
    }

    @Nullable
    public static final String substringBefore(@Nullable String str, @Nullable String t) {
        int idx;
        // idx < 1 covers both no match (-1) and a match at the very start (0). The result is
        // therefore non-null only when at least one character precedes t: ("k:v", ":") gives "k".
        if (!(str == null || t == null || (idx = str.indexOf(t)) < 1)) {
            String substring = str.substring(0, idx);
            return substring;
        }
        return null;
    }

    @Nullable
    public static final String substringBeforeLast(@Nullable String str, @Nullable String t) {
        int idx;
        // Same rule but cut at the last t: ("a/b/c", "/") gives "a/b", and ("/x", "/") gives null.
        if (!(str == null || t == null || (idx = str.lastIndexOf(t)) < 1)) {
            String substring = str.substring(0, idx);
            return substring;
        }
        return null;
    }

    @Nullable
    public static final String substringAfter(@NotNull String str, @NotNull String t1) {
        // Text after the first t1: ("a=b=c", "=") gives "b=c". A t1 at the very end gives an empty
        // string, and an absent one gives null.
        int idx = str.indexOf(t1);
        if (idx == -1) {
            return null;
        }
        String substring = str.substring(t1.length() + idx);
        return substring;
    }

    @Nullable
    public static final String substringAfterLast(@NotNull String str, @NotNull String t1) {
        // Text after the last t1: ("a/b/c", "/") gives "c".
        int idx = str.lastIndexOf(t1);
        if (idx == -1) {
            return null;
        }
        String substring = str.substring(t1.length() + idx);
        return substring;
    }

    public static final boolean isEmpty(@Nullable String str) {
        return str == null || str.length() == 0;
    }

    public static final boolean isBlank(@Nullable String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        // Counts null, empty, or only regex \s whitespace (space, tab, newline, carriage return,
        // form feed, vertical tab) as blank. Other Unicode spaces such as U+3000 count as content.
        return str.replaceAll("\\s", "").replace(" ", "").length() == 0;
    }

    public static final boolean matchesPattern(@NotNull String content, @NotNull String patternStr) {
        // Identical strings match before any regex is compiled, so even malformed pattern text
        // matches itself.
        if (Objects.equals(content, patternStr)) {
            return true;
        }
        try {
            if (isEmpty(content) || isEmpty(patternStr)) {
                return false;
            }
            // Flag 2 is CASE_INSENSITIVE and find() accepts a match anywhere: ("Hello World",
            // "world") is true. A malformed pattern prints its stack trace and gives false.
            return Pattern.compile(patternStr, 2).matcher(content).find();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @NotNull
    public static final List<List<String>> findAllGroups(@NotNull String content, @NotNull String pattern) {
        List<List<String>> result = new ArrayList<>();
        if (!isEmpty(content) && !isEmpty(pattern)) {
            // Flag 8 is MULTILINE, so ^ and $ also match at line breaks. Each match yields the
            // whole match followed by every capture group. For example, pattern (\w)=(\d)? on "a=1
            // b=" gives [[a=1, a, 1], [b=, b, ""]]. A malformed pattern throws here because
            // nothing catches it.
            Matcher matcher = Pattern.compile(pattern, 8).matcher(content);
            while (matcher.find()) {
                List<String> tmp = new ArrayList<>();
                String group = matcher.group();
                tmp.add(group);
                int i = 0;
                int gc = matcher.groupCount();
                // i is raised before use, so groups 1 through groupCount are read; group 0 was
                // added above.
                while (i < gc) {
                    i++;
                    String group2 = matcher.group(i);
                    if (group2 == null) {
                        // a group that took no part in the match is kept as an empty string
                        group2 = "";
                    }
                    tmp.add(group2);
                }
                result.add(tmp);
            }
        }
        return result;
    }

    @Nullable
    public static final List<String> findFirstGroups(@NotNull String content, @NotNull String pattern) {
        // Runs the full search and keeps only the first match's list, or null when nothing
        // matched.
        List<List<String>> allGroups = findAllGroups(content, pattern);
        if (allGroups.size() <= 0) {
            return null;
        }
        return allGroups.get(0);
    }

    @Nullable
    public static final String extractFileName(@NotNull String str) {
        String name;
        try {
            name = str;
            // Drops everything from the first "?", then keeps what follows the last "/":
            // "/dir/pic.png?x=1" gives "pic.png". A path ending in "/" gives an empty string.
            if (name.contains("?")) {
                name = name.substring(0, name.indexOf("?"));
            }
            int idx = name.lastIndexOf("/");
            if (idx != -1) {
                name = name.substring(idx + 1);
            }
            return name;
        } catch (Exception unused) {
            return null;
        }
    }

    @NotNull
    public static final String insertAt(@NotNull String str, @NotNull String insertTxt, int position, int end) {
        String result;
        // Raising end to position turns a reversed range into a pure insert.
        if (end < position) {
            end = position;
        }
        // An empty str, or a position equal to its length, simply appends.
        if (isEmpty(str) || str.length() == position) {
            return str + insertTxt;
        }
        // Replaces the characters from position up to end with insertTxt: ("abcdef", "XY", 2, 4)
        // gives "abXYef". With end raised, ("abc", "X", 1, 0) gives "aXbc". Position and end both
        // 0 prepend.
        if (position != end || position != 0) {
            String substring = str.substring(0, position);
            String substring2 = str.substring(end);
            result = substring + insertTxt + substring2;
        } else {
            result = insertTxt + str;
        }
        return result;
    }

    public static final void joinArgs(@NotNull Object... args) {
        String ret = "";
        for (Object output : args) {
            if (output != null) {
                if (output instanceof Object[]) {
                    for (Object output2 : (Object[]) output) {
                        ret = ret + "," + output2;
                    }
                } else {
                    ret = ret + "," + output;
                }
            }
        }
    }

    @NotNull
    public static final String toStringOrEmpty(@Nullable Object obj) {
        String text;
        // Gives an empty string for null, or for an object whose toString returns null.
        return (obj == null || (text = obj.toString()) == null) ? "" : text;
    }

    public static final double toDouble(@Nullable Object obj) {
        if (obj instanceof String) {
            // A limit of -1 keeps trailing empty parts, so "5." splits into ["5", ""] and is
            // rejoined as "5.", which parses to 5.0. A single part such as "42" parses directly to
            // 42.0, and any unparseable text gives 0.0.
            List<String> parts = Arrays.asList(((String) obj).split("\\.", -1));
            if (parts.size() == 1) {
                try {
                    return Double.parseDouble((String) obj);
                } catch (Exception unused) {
                    return 0.0d;
                }
            }
            if (parts.size() >= 2) {
                // only the part before the second dot is used
                try {
                    return Double.parseDouble(parts.get(0) + "." + parts.get(1));
                } catch (Exception unused) {
                    return 0.0d;
                }
            }
        } else if (obj instanceof Integer) {
            // Only Integer, Float and Double are converted; Long, Short and every other type,
            // including null, fall through to 0.0.
            return (double) ((Number) obj).intValue();
        } else {
            if (obj instanceof Float) {
                return (double) ((Number) obj).floatValue();
            }
            if (obj instanceof Double) {
                return ((Number) obj).doubleValue();
            }
        }
        return 0.0d;
    }

    public static final int toInt(@Nullable Object obj) {
        double number;
        if (obj instanceof String) {
            if (!((String) obj).contains(".")) {
                try {
                    return Integer.parseInt((String) obj);
                } catch (Exception unused) {
                    return 0;
                }
            } else {
                number = toDouble(obj);
            }
        } else if (obj instanceof Double) {
            double doubleValue = ((Number) obj).doubleValue();
            number = doubleValue;
        } else if (obj instanceof Float) {
            return (int) ((Number) obj).floatValue();
        } else {
            if (obj instanceof Integer) {
                return ((Number) obj).intValue();
            }
            return 0;
        }
        // The narrowing cast truncates toward zero and clamps out-of-range doubles to
        // Integer.MAX_VALUE or MIN_VALUE.
        return (int) number;
    }

    @NotNull
    public static final String escapeJson(@NotNull String value) {
        StringBuilder out = new StringBuilder();
        int valueLength = value.length();
        for (int i = 0; i < valueLength; i++) {
            char item = value.charAt(i);
            if (item == '\"' || item == '\\') {
                out.append('\\');
                out.append(item);
            } else if (item == 9) {
                out.append("\\t");
            } else if (item == 8) {
                out.append("\\b");
            } else if (item == 10) {
                out.append("\\n");
            } else if (item == 13) {
                out.append("\\r");
            } else if (item <= 31) {
                String escaped = String.format("\\u%04x", Arrays.copyOf(new Object[]{Integer.valueOf(item)}, 1));
                out.append(escaped);
            } else {
                out.append(item);
            }
        }
        String sb = out.toString();
        return sb;
    }

    // Index of the next delimiter that is not preceded by an odd number of backslashes, or -1
    public static final int indexOfUnescaped(@NotNull String text, @Nullable String delimiter, int startIndex) {
        while (true) {
            int idx = text.indexOf(delimiter, startIndex);
            if (idx == -1) {
                return -1;
            }
            // pos walks left across the run of backslashes before the hit; ch turns empty at the
            // text start to end the count. For a\&b&c, the first "&" has one backslash and is
            // skipped, so the result is the later "&" at index 4. In a\\&b, the two backslashes
            // are even, so the "&" counts.
            int pos = idx - 1;
            String ch = pos >= 0 ? text.substring(pos, pos + 1) : "";
            int backslashes = 0;
            while ("\\".equals(ch)) {
                backslashes++;
                pos--;
                if (pos >= 0) {
                    ch = text.substring(pos, pos + 1);
                } else {
                    ch = "";
                }
            }
            if (backslashes % 2 == 1) {
                // An odd count means the hit is escaped, so the search resumes one character past
                // it.
                startIndex = idx + 1;
            } else {
                return idx;
            }
        }
    }

    // Puts a backslash in front of every unescaped delimiter
    @NotNull
    public static final String escapeDelimiter(@Nullable String text, @Nullable String delimiter) {
        if (text == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int start = 0;
        // Each unescaped hit copies text up to the delimiter and then a backslash. start stays on
        // the delimiter so it is copied with the next chunk: a&b gives a\&b, and a\&b stays
        // unchanged.
        for (int idx = indexOfUnescaped(text, delimiter, 0); idx != -1; idx = indexOfUnescaped(text, delimiter, idx + 1)) {
            String substring = text.substring(start, idx);
            builder.append(substring);
            builder.append("\\");
            start = idx;
        }
        String substring2 = text.substring(start);
        builder.append(substring2);
        String sb = builder.toString();
        return sb;
    }

    // Splits "key=value" pairs on unescaped '&'; pairs that do not split into exactly two parts are skipped
    @NotNull
    public static final Map<String, String> parseQueryParams(@NotNull String paramString) {
        HashMap params = new HashMap();
        ArrayList args = new ArrayList();
        int idx = 0;
        int start = 0;
        while (true) {
            int found = indexOfUnescaped(paramString, "&", start);
            // start >= length stops after a trailing "&". The remainder after the last split is
            // still added, so "a=1&" yields parts [a=1, ""], and the empty part is later skipped.
            if (found == -1 || start >= paramString.length()) {
                break;
            }
            String substring = paramString.substring(start, found);
            args.add(substring);
            start = found + 1;
        }
        String substring2 = paramString.substring(start);
        args.add(substring2);
        int argCount = args.size();
        if (0 < argCount) {
            while (true) {
                int next = idx + 1;
                String arg = unescapeDelimiter((String) args.get(idx), "&");
                int eq = indexOfUnescaped(arg, "=", 0);
                // A part splits only at its one unescaped "=", so "b=x\=y" gives key b with value
                // x=y after unescaping. "a=1=2" and a bare "c" are skipped. A repeated key keeps
                // its last value.
                List<String> splits = (eq == -1 || indexOfUnescaped(arg, "=", eq + 1) != -1) ? Arrays.asList(arg) : Arrays.asList(arg.substring(0, eq), arg.substring(eq + 1));
                if (splits.size() == 2) {
                    params.put(splits.get(0), unescapeDelimiter(splits.get(1), "="));
                }
                if (next < argCount) {
                    idx = next;
                } else {
                    break;
                }
            }
        }
        return params;
    }
}
