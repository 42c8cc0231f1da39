/*
 * Helpers for extension data. Static lists of localized type names are built once from string
 * resources. toEonObj turns edited EdListItem rows into an EONObject keyed by sign or name, and
 * fillValues writes an EONObject's values back into rows, setting each row's value type from the
 * Java type it finds. resolvePath and findExistingFile map a relative path against the opened
 * file's folder and the extension's root folder, the first folder below AppData.extendPath. Other
 * helpers read files or network sources into strings, check names and build MD5 ids.
 */
package cn.obsavan.apps.extend.utils;

import cn.obsavan.toolutils.TextFormatter;


import cn.obsavan.apps.App;
import cn.obsavan.apps.data.AppData;
import cn.obsavan.apps.extend.e3.eobj.dataobj.eon.EONObject;
import cn.obsavan.apps.extend.eon.eonobj.EonE3;
import cn.obsavan.apps.extend.eon.eonobj.EonFun;
import cn.obsavan.apps.extend.eon.eonobj.EonJs;
import cn.obsavan.apps.extend.eon.eonobj.EonStrObj;
import cn.obsavan.extend.item.NetItem;
import cn.obsavan.apps.luyou.net.NetUtils;
import cn.obsavan.apps.sql.KuoZhanSql;
import cn.obsavan.toolutils.StringUtilsKt;
import cn.obsavan.utils.Fun;
import cn.nr19.u.view.list.list_ed.EdListItem;

import com.blankj.utilcode.util.GsonUtils;
import com.tugoubutu.liulanqi.R;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;


import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ExtendUtils2 {
    @NotNull
    public static final ExtendUtils2 INSTANCE = new ExtendUtils2();
    @NotNull
    public static final List<String> categoryNames;
    @NotNull
    public static final List<String> listTypeNames;
    @NotNull
    public static final List<String> viewTypeNames;
    @NotNull
    public static final List<String> panelTypeNames;
    @NotNull
    public static final List<String> navTypeNames;

    static {
        // Resources are looked up during class initialization, so App must be able to resolve
        // strings before ExtendUtils2 is first touched. The position of each entry is the index
        // callers use.
        String[] names = new String[5];
        App.Companion companion = App.Companion;
        names[0] = companion.getString(R.string.自定义);
        names[1] = companion.getString(R.string.布局);
        names[2] = companion.getString(R.string.数据);
        names[3] = companion.getString(R.string.其它);
        names[4] = companion.getString(R.string.主题);
        categoryNames = Arrays.asList(names);
        listTypeNames = Arrays.asList(new String[]{companion.getString(R.string.列表), companion.getString(R.string.流标签),
                companion.getString(R.string.幻灯片), companion.getString(R.string.标签块)});
        // The third entry is a fixed literal rather than a resource, so it stays the same in every
        // locale.
        viewTypeNames = Arrays.asList(new String[]{companion.getString(R.string.播放器), companion.getString(R.string.浏览框),
                "H5\u9605\u8bfb\u6846"});
        panelTypeNames = Arrays.asList(new String[]{companion.getString(R.string.线性面板), companion.getString(R.string.TAB面板),
                companion.getString(R.string.标签块), companion.getString(R.string.搜索面板),
                companion.getString(R.string.滚动面板)});
        navTypeNames = Arrays.asList(new String[]{companion.getString(R.string.导航), companion.getString(R.string.菜单),
                companion.getString(R.string.手势导航)});
    }

    // bit 2 of mask set: skipEmpty takes its default of true
    public static EONObject toEonObj(ExtendUtils2 utils, List list, boolean skipEmpty, int mask) {
        // Only the 2 bit is tested. So mask 3 also forces skipping, while mask 1 keeps the flag
        // the caller passed.
        if ((mask & 2) != 0) {
            skipEmpty = true;
        }
        EONObject obj = new EONObject();
        if (!list.isEmpty()) {
            for (EdListItem item : (List<EdListItem>) list) {
                // With skipEmpty, an item whose value is "" is left out, whatever its type.
                if (skipEmpty && item.getValue().length() == 0) {
                    continue;
                }
                String sign;
                // The first item alone decides whether keys come from sign or name. If list.get(0)
                // has a non-empty sign, every item uses its sign, even an item whose own sign is
                // empty.
                if (((EdListItem) list.get(0)).getSign().length() > 0) {
                    sign = item.getSign();
                } else {
                    sign = item.getName();
                }
                int type = item.getType();
                Object value;
                // Type 2 stores a Boolean, and only the exact text "true" gives true, so "TRUE" or
                // "1" become false. With skipEmpty, a "false" item is omitted.
                if (type == 2) {
                    if (skipEmpty && Objects.equals(item.getValue(), "false")) {
                        continue;
                    }
                    value = Objects.equals(item.getValue(), "true");
                } else if (type == 15) {
                    // Type 15 items are never written to the result.
                    continue;
                } else if (type == 1 || type == 18) {
                    if (skipEmpty && item.getValue().length() == 0) {
                        continue;
                    }
                    // Types 1 and 18 become a Double when valueType is 4 or the text has a dot,
                    // but valueType 3 always forces toInt. For example, "2.5" with valueType 0
                    // becomes 2.5, while with valueType 3 it goes to toInt.
                    if (item.getValueType() != 3
                            && (item.getValueType() == 4 || item.getValue().contains("."))) {
                        value = StringUtilsKt.toDouble(item.getValue());
                    } else {
                        value = StringUtilsKt.toInt(item.getValue());
                    }
                } else {
                    // Other types are converted by valueType. Cases 3 and 4 use Integer.parseInt
                    // and Float.parseFloat, which throw NumberFormatException on non-numeric text.
                    // Case 1 stores one of two fixed strings picked by parseBoolean.
                    switch (item.getValueType()) {
                        case 1:
                            value = Boolean.parseBoolean(item.getValue()) ? "\u662f" : "\u5426";
                            break;
                        case 3:
                            value = Integer.parseInt(item.getValue());
                            break;
                        case 4:
                            value = Float.parseFloat(item.getValue());
                            break;
                        case 5:
                            value = new EonE3(item.getValue());
                            break;
                        case 6:
                            value = new EonJs(item.getValue());
                            break;
                        case 7:
                            value = new EONObject(item.getValue());
                            break;
                        case 8:
                            value = new EonStrObj(item.getValue());
                            break;
                        case 10:
                            value = new EonFun(item.getValue());
                            break;
                        default:
                            value = item.getValue();
                            break;
                    }
                }
                obj.put(sign, value);
            }
        }
        return obj;
    }

    @NotNull
    public final String resolvePath(@NotNull String path, @NotNull String openFilePath) {
        // Paths already under extendPath are returned unchanged.
        if (path.startsWith(AppData.extendPath)) {
            return path;
        }
        // a short letters-only prefix before ':' marks a scheme, such paths are kept as they are
        String scheme = StringUtilsKt.substringBefore(path, ":");
        if (scheme != null && scheme.length() < 10) {
            boolean matched;
            if (Objects.equals(scheme, "^[a-zA-Z]+$")) {
                matched = true;
            } else {
                try {
                    if (!StringUtilsKt.isEmpty(scheme) && !StringUtilsKt.isEmpty("^[a-zA-Z]+$")) {
                        matched = Pattern.compile("^[a-zA-Z]+$", 2).matcher(scheme).find();
                    } else {
                        matched = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    matched = false;
                }
            }
            if (matched) {
                return path;
            }
        }
        // The base folder is openFilePath itself when that is a directory, otherwise the text
        // before its last '/'. For example, ".../ext/main.e3" with path "lib.js" tries
        // ".../ext/lib.js".
        File file = new File(openFilePath);
        String absolutePath;
        if (file.isDirectory()) {
            absolutePath = file.getAbsolutePath();
            if (absolutePath == null) {
                absolutePath = openFilePath;
            }
        } else {
            absolutePath = StringUtilsKt.substringBeforeLast(openFilePath, "/");
            if (absolutePath == null) {
                absolutePath = openFilePath;
            }
        }
        String fullPath = (!absolutePath.endsWith("/")
                ? absolutePath + '/' : absolutePath) + path;
        if (new File(fullPath).exists()) {
            return fullPath;
        }
        // When that file is missing, path is joined to the extension's root folder without
        // checking existence. With openFilePath extendPath + "abc/x/y.e3", the result is
        // extendPath + "abc/" + path. If openFilePath is not longer than extendPath, path comes
        // back unchanged.
        if (openFilePath.length() > AppData.extendPath.length()) {
            String extendPath = AppData.extendPath;
            String relative = openFilePath.substring(extendPath.length(), openFilePath.length());
            StringBuilder builder = new StringBuilder(extendPath);
            String folder = StringUtilsKt.substringBefore(relative, "/");
            Objects.requireNonNull(folder);
            path = builder.append(folder).append('/').toString() + path;
        }
        return path;
    }

    @Nullable
    public final String findExistingFile(@NotNull String path, @NotNull String basePath) {
        if (path.startsWith(AppData.extendPath)) {
            return path;
        }
        // The recursive call must get a path that no longer passes the contains(".") check, or it never
        // ends.
        if (path.contains(".")) {
            // Dots become folder separators, so "lib.util" is looked up as "lib/util".
            return findExistingFile(path.replace(".", "/"), basePath);
        }
        String extendPath = AppData.extendPath;
        // basePath is taken to begin with extendPath, and the first folder after that prefix is
        // the extension's root. A basePath shorter than extendPath makes substring throw
        // StringIndexOutOfBoundsException.
        String relative = basePath.substring(extendPath.length(), basePath.length());
        StringBuilder builder = new StringBuilder(extendPath);
        String folder = StringUtilsKt.substringBefore(relative, "/");
        Objects.requireNonNull(folder);
        String rootDir = builder.append(folder).append('/').toString();
        // first look below the extension's root folder
        Iterator iterator = Arrays.asList(new String[]{".jian", ".e3", ""}).iterator();
        while (iterator.hasNext()) {
            // Each location tries ".jian", then ".e3", then the bare path, so "x.jian" wins over
            // "x.e3" and "x". An exception from exists counts as missing.
            String candidate = TextFormatter.concat(rootDir, path, (String) iterator.next());
            boolean exists = false;
            try {
                exists = new File(candidate).exists();
            } catch (Exception e) {}
            if (exists) {
                return candidate;
            }
        }
        File file = new File(basePath);
        String absolutePath;
        if (file.isDirectory()) {
            absolutePath = file.getAbsolutePath();
            if (absolutePath != null) {
                basePath = absolutePath;
            }
        } else {
            absolutePath = StringUtilsKt.substringBeforeLast(basePath, "/");
            if (absolutePath != null) {
                basePath = absolutePath;
            }
        }
        // A trailing '/' is needed because concat joins the parts without a separator.
        if (!basePath.endsWith("/")) {
            basePath = basePath + '/';
        }
        // then next to the base file
        Iterator baseDirIterator = Arrays.asList(new String[]{".jian", ".e3", ""}).iterator();
        while (baseDirIterator.hasNext()) {
            String candidate = TextFormatter.concat(basePath, path, (String) baseDirIterator.next());
            boolean exists = false;
            try {
                exists = new File(candidate).exists();
            } catch (Exception e) {}
            if (exists) {
                return candidate;
            }
        }
        // null means none of the six candidates, three per location, exists.
        return null;
    }

    @NotNull
    public final String readFileOrEmpty(@NotNull String path) {
        // "" is returned for a missing file and also when readFile2String yields null. Callers cannot tell
        // either case from an empty file.
        boolean exists = false;
        try {
            exists = new File(path).exists();
        } catch (Exception e) {}
        if (exists) {
            String content = FileIOUtils.readFile2String(path);
            if (content != null) {
                return content;
            }
        }
        return "";
    }

    @NotNull
    public final String loadNetSource(@NotNull String source) {
        NetItem item;
        // A source starting with "http" becomes a NetItem with that URL, while a source starting
        // with "mdata" gives "" without any request.
        if (source.startsWith("http")) {
            item = new NetItem();
            item.setUrl(source);
        } else {
            if (source.startsWith("mdata")) {
                return "";
            }
            // A JSON source is parsed into a NetItem only when it has a "url" key. Otherwise, or
            // when parsing fails, item stays null.
            if (source.startsWith("{")) {
                try {
                    if (new JSONObject(source).has("url")) {
                        item = GsonUtils.getGson().fromJson(source, NetItem.class);
                    } else {
                        new Exception("\u672a\u8f93\u5165\u5730\u5740");
                        item = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }
            } else if (source.startsWith("\u8bfb\u6e90\u7801(")) {
                item = new NetItem(source);
            } else {
                item = null;
            }
        }
        // Any source that produced no item or no URL is wrapped in the same prefix-and-parentheses
        // form as the branch above and handed to NetItem's string constructor.
        if ((item != null ? item.getUrl() : null) == null) {
            item = new NetItem("\u8bfb\u6e90\u7801(" + source + ")");
        }
        // Fetched at once on this thread; like NetUtils.request, every mode is sent the same way.
        NetUtils netUtils = NetUtils.INSTANCE;
        String body;
        // try-with-resources closes the response. An IOException or a missing body gives "", so a
        // failure looks the same to callers as an empty page.
        try (okhttp3.Response response = netUtils.getHttpClient(true).newCall(NetUtils.toRequest(item)).execute()) {
            body = response.body() != null ? response.body().string() : "";
        } catch (java.io.IOException e) {
            e.printStackTrace();
            body = "";
        }
        return body;
    }

    public final boolean isValidName(@NotNull String str) {
        boolean matched;
        // A valid name starts with a character in the range U+4E00 to U+9FA5, an ASCII letter or
        // an underscore, and then continues with those or digits. For example, "_a1" passes while
        // "1abc" and "a-b" fail; empty text returns false.
        if (Objects.equals(str, "^[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]*$")) {
            matched = true;
        } else {
            try {
                if (!StringUtilsKt.isEmpty(str)
                        && !StringUtilsKt.isEmpty("^[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]*$")) {
                    return Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z_]+[\\u4e00-\\u9fa5A-Za-z0-9_]*$", 2).matcher(str)
                            .find();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            matched = false;
        }
        return matched;
    }

    @NotNull
    public final String createRandomId() {
        // The MD5 input mixes a fixed prefix, the nanosecond clock, a random text and a random
        // number, so two ids are unlikely to repeat.
        return Fun.getMD5(new StringBuilder("abcd").append(System.nanoTime()).append(Fun.randomText())
                .append(Fun.随机数(56, 99955634)).toString());
    }

    @NotNull
    public final String getKuoZhanSign(@NotNull KuoZhanSql sql) {
        // The same name, author and type always give the same sign. Because the parts are
        // concatenated with no separator, name "ab" with author "c" gives the same sign as name
        // "a" with author "bc".
        return Fun.getMD5(sql.getName() + sql.getAuthor() + sql.getType());
    }

    public final void fillValues(@NotNull List<EdListItem> ls, @NotNull EONObject eon) {
        for (EdListItem item : ls) {
            // Each item is looked up by its sign. Value types 3 and 4 keep the item's valueType
            // and only rewrite its text as an int or a double.
            Object value = eon.get(item.getSign());
            String text;
            if (item.getValueType() == 3) {
                text = String.valueOf(StringUtilsKt.toInt(value));
            } else if (item.getValueType() == 4) {
                text = String.valueOf(StringUtilsKt.toDouble(value));
            } else {
                // Otherwise valueType follows the Java type found: EONObject sets 7, EonE3 5,
                // EonJs 6, Integer 3, Float 4, Boolean 1 and anything else 0. A Double therefore
                // gets 0, not 4.
                if (value instanceof EONObject) {
                    item.setValue(value.toString());
                    item.setValueType(7);
                    continue;
                }
                if (value instanceof EonE3) {
                    item.setValueType(5);
                    text = ((EonE3) value).getValue();
                } else if (value instanceof EonJs) {
                    item.setValueType(6);
                    text = ((EonJs) value).getValue();
                } else {
                    if (value instanceof Integer) {
                        item.setValueType(3);
                    } else if (value instanceof Float) {
                        item.setValueType(4);
                    } else {
                        int valueType;
                        if (value instanceof Boolean) {
                            valueType = 1;
                        } else {
                            // A null value leaves the item's value and type as they were.
                            if (value == null) {
                                continue;
                            }
                            valueType = 0;
                        }
                        item.setValueType(valueType);
                    }
                    text = value.toString();
                }
            }
            item.setValue(text);
        }
    }
}
