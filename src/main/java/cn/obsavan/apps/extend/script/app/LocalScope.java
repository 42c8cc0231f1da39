/*
 * Implements a nested script scope in which each LocalScope keeps its own variables, functions,
 * headers and optional page data, and defers to a parent for anything it lacks. Value lookup
 * checks this scope, then the whole parent chain, then this scope's page data, then the run task's
 * extras, which ERunManager finds by run id. Run id comes from the root, class path from the
 * nearest non-empty ancestor, page data from the outermost ancestor and the error listener from
 * the nearest ancestor. Calls go to EPaserUtils.dispatch, and runScript evaluates a file through
 * an EvalVisitor in a fresh root scope.
 */
package cn.obsavan.apps.extend.script.app;
import cn.obsavan.apps.extend.app.e3.exception.E3Exception;

import cn.obsavan.apps.App;
import cn.obsavan.apps.extend.e3.run.EPaserUtils;
import cn.obsavan.apps.extend.e3.run.ERunManager;
import cn.obsavan.apps.extend.e3.ev.EVPageDataItem;
import cn.obsavan.apps.extend.utils.ExtendUtils2;
import cn.obsavan.utils.CodeUtils;
import cn.obsavan.utils.UrlUtils;

import com.blankj.utilcode.util.FileIOUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.eex.value.StringValue;

/**
 * 脚本执行的局部作用域类
 * 用于管理脚本执行过程中的变量、函数和上下文信息
 *
 * <p>该类实现了ScriptContext接口，提供变量管理、函数调用、
 *    脚本执行等功能。支持嵌套作用域和上下文继承。</p>
 *
 * <p>作用域特点：</p>
 * <ul>
 *   <li>变量查找：递归查找父作用域中的变量</li>
 *   <li>函数注册：管理当前作用域的函数</li>
 *   <li>上下文继承：子作用域继承父作用域的上下文</li>
 *   <li>脚本执行：读取并执行脚本文件</li>
 * </ul>
 */
public final class LocalScope implements ScriptContext {
    /**
     * -1 means no run task. getRunId ignores this field whenever a parent exists, so only the
     * root's value counts.
     */
    public int runId;

    /**
     * Empty means inherit; getClassPath then asks the parent.
     */
    @NotNull
    public String classPath;

    @NotNull
    public final LinkedHashMap<String, Object> variables;

    @NotNull
    public final ArrayList<ScriptFunction> functions;

    /**
     * Keyed by function name, so registering a second function with the same name replaces the
     * first.
     */
    @NotNull
    public final LinkedHashMap<String, ScriptFunction> functionMap;

    @NotNull
    public final LinkedHashMap<String, String> headers;

    public float posX;

    public float posY;

    /**
     * Only used in the log line that getClassPath writes when no class path is found.
     */
    public final String scopeId;

    @Nullable
    public EvalVisitor.ErrorHandler listener;

    @Nullable
    public LocalScope parent;

    @Nullable
    public EVPageDataItem pageData;

    /**
     * 构造函数：从父作用域继承并设置坐标
     * @param parent 父作用域
     * @param x 水平坐标
     * @param y 垂直坐标
     */
    public LocalScope(@NotNull LocalScope parent, float x, float y) {
        // The id is a hash of 'd' plus System.nanoTime() plus a random number from
        // CodeUtils.random(5, 100), so two scopes built in the same instant still differ.
        scopeId = CodeUtils.hash(new StringBuilder().append('d').append(System.nanoTime())
                .append(CodeUtils.random(5, 100)).toString());
        runId = -1;
        classPath = "";
        variables = new LinkedHashMap<>();
        functions = new ArrayList<>();
        functionMap = new LinkedHashMap<>();
        headers = new LinkedHashMap<>();

        posX = x;
        posY = y;
        this.parent = parent;
        // Copies the parent's listener as it is now. If that is null, getListener still falls back
        // to the parent later.
        listener = parent.listener;
    }

    /**
     * 构造函数：从另一个作用域复制
     * @param x 源作用域
     */
    public LocalScope(@NotNull LocalScope x) {
        scopeId = CodeUtils.hash(new StringBuilder().append('d').append(System.nanoTime())
                .append(CodeUtils.random(5, 100)).toString());
        runId = -1;
        classPath = "";
        variables = new LinkedHashMap<>();
        functions = new ArrayList<>();
        functionMap = new LinkedHashMap<>();
        headers = new LinkedHashMap<>();

        // Variables, functions and headers are not copied: x becomes the parent, so its values
        // stay reachable through lookups.
        parent = x;
        posX = x.posX;
        posY = x.posY;
        listener = x.listener;
    }

    /**
     * 构造函数：使用坐标和监听器创建作用域
     * @param x 水平坐标
     * @param y 垂直坐标
     * @param listener 错误监听器
     */
    public LocalScope(float x, float y, @NotNull EvalVisitor.ErrorHandler listener) {
        scopeId = CodeUtils.hash(new StringBuilder().append('d').append(System.nanoTime())
                .append(CodeUtils.random(5, 100)).toString());
        runId = -1;
        classPath = "";
        variables = new LinkedHashMap<>();
        functions = new ArrayList<>();
        functionMap = new LinkedHashMap<>();
        headers = new LinkedHashMap<>();

        posX = x;
        posY = y;
        this.listener = listener;
    }

    /**
     * 构造函数：使用运行ID、类路径和监听器创建作用域
     * @param runId 运行ID
     * @param classFilePath 类文件路径
     * @param listener 错误监听器
     */
    public LocalScope(int runId, @NotNull String classFilePath, @NotNull EvalVisitor.ErrorHandler listener) {
        scopeId = CodeUtils.hash(new StringBuilder().append('d').append(System.nanoTime())
                .append(CodeUtils.random(5, 100)).toString());
        this.runId = -1; classPath = "";
        variables = new LinkedHashMap<>(); functions = new ArrayList<>();
        functionMap = new LinkedHashMap<>(); headers = new LinkedHashMap<>();
        // Overwrites the -1 set just above; this is the only constructor that starts a scope with
        // a real run id and class path.
        this.runId = runId;
        this.listener = listener;
        classPath = classFilePath;
    }

    public long getRunTime() {
        // Returns -1 when there is no run task; otherwise it returns the task's app id.
        if(getRunId() == -1) return -1;
        return getTaskData().getAppId();
    }

    public @NotNull String getRunName() {
        // "nounid" is the fallback name for a scope with no run task.
        if(getRunId() == -1) return "nounid";
        return getTaskData().getSign();
    }

    /**
     * 读取脚本文件并执行，返回执行后的作用域
     * @param s 脚本文件路径
     * @return 脚本执行后的作用域
     */
    public @NotNull ScriptContext runScript(@NotNull String s) {
        String r = FileIOUtils.readFile2String(s);
        // The new scope has no parent: it shares only the run id and listener, uses the file path
        // as its class path, and cannot see this scope's variables.
        EvalVisitor v = new EvalVisitor(new LocalScope(getRunId(), s, requireListener()), false);
        v.evalScript(r);
        // Returns the scope the script ran in, not this one, so callers read the script's results
        // from it.
        return v.getScope();
    }

    /**
     * 结合当前任务数据解析字符串
     * @param str 待解析的字符串
     * @return 解析后的字符串
     */
    public final @NotNull String replaceVars(String str) {
        // Resolves str against the base URL of the current run task, so it depends on getTaskData
        // finding a task.
        return UrlUtils.INSTANCE.resolveUrl(str, getTaskData().getBaseUrl());
    }

    /**
     * Merges in this order: ancestors, then this scope's page data, then own variables, so later
     * entries win. With a=1 in the parent and a=2 here, the map has a=2. For a key found in both
     * the parent and this page data, the page data wins here, while getValue returns the parent's
     * value.
     */
    public final @NotNull HashMap<String, Object> collectVariables() {
        HashMap<String, Object> map = new HashMap<>();

        if (parent != null) map.putAll(parent.collectVariables());

        if(pageData != null) {
            map.putAll(pageData.getData().getDatas());
        }

        for (Map.Entry<String, Object> e : variables.entrySet())
            map.put(e.getKey(), e.getValue());
        return map;
    }

    public final @NotNull ERunManager.ETaskData getTaskData() {
        // Looked up by the root's run id every time it is called; nothing is cached on the scope.
        ERunManager.ETaskData taskData = ERunManager.INSTANCE.getTask(getRunId());
        return taskData;
    }

    /**
     * 从变量中获取字符串值
     * @param key 变量名
     * @return 字符串值，如果不存在则返回null
     */
    public @Nullable String getString(@NotNull String key) {
        Object obj = getValue(key);
        if (obj instanceof String) return (String) obj;
        if (obj instanceof StringValue) return ((StringValue) obj).getText();
        // Numbers and booleans become their text, so 3 gives "3". Any other type gives null.
        if (obj instanceof Number || obj instanceof Boolean) return obj.toString();
        return null;
    }

    /**
     * 读取原始变量值，而不转换
     * @param key 变量名
     * @return 变量的原始值，如果不存在则返回null
     */
    @Override
    public @Nullable Object getValue(@NotNull String key) {
        Object obj = variables.get(key);
        // A key mapped to null counts as missing. The parent's own lookup already tries its page
        // data and the task extras, so a key found there hides this scope's page data.
        if (obj == null) obj = parent != null ? parent.getValue(key) : null;
        if (obj == null) obj = pageData != null ? pageData.get(key) : null;
        if(obj == null){
            // "M" is handled first and is never looked up in the task extras.
            if("M".equals(key)){
                obj = ERunManager.INSTANCE.getMFun();
            }else{
                ERunManager.ETaskData d = getTaskData();
                obj = d.getExtras().get(key);
            }
        }
        return obj;
    }

    /**
     * 获取页面数据，优先取父作用域的
     * @return 页面数据，如果不存在则返回null
     */
    public EVPageDataItem getPageData() {
        // The outermost ancestor with page data wins over this scope's own.
        if (parent != null) {
            EVPageDataItem pageData = parent.getPageData();
            if (pageData != null) return pageData;
        }
        return this.pageData;
    }

    public @NotNull String readFile(@NotNull String url) {

        // Strings starting with "http" are not read here and give an empty string; read failures
        // on local paths also give "".
        if (!url.startsWith("http")) {
            try {
                String str = FileIOUtils.readFile2String(resolvePath(url));
                return str;
            } catch (Exception ignored) {
            }
        }
        return "";
    }

    public @NotNull String resolvePath(@NotNull String str) {
        return ExtendUtils2.INSTANCE.resolvePath(str, getClassPath());
    }

    /**
     * Lists this scope's functions first, then each ancestor's, and keeps duplicate names.
     */
    public @NotNull ArrayList<ScriptFunction> getFunctions() {
        ArrayList<ScriptFunction> list = new ArrayList<>();
        list.addAll(functions);
        if(parent != null){
            ArrayList<ScriptFunction> l = parent.getFunctions();
            if(l != null){
                list.addAll(l);
            }
        }

        return list;
    }

    /**
     * Parent headers go in first so that headers with the same name in this scope override them.
     */
    public @NotNull HashMap<String, String> getHeaders() {
        HashMap<String, String> list = new HashMap<>();
        if (parent != null) {
            HashMap<String, String> l = parent.getHeaders();
            if(l != null){
                list.putAll(l);
            }
        }
        list.putAll(headers);
        return list;
    }

    public @NotNull String getClassPath() {

        String cs = classPath;
        // Walks up until a non-empty class path is found; if every scope is empty, it logs scopeId
        // and returns "".
        if(cs.length() == 0 && parent != null){
            cs = parent.getClassPath();
            if(cs == null) cs = classPath;
        }

        if(cs.length() == 0){
            App.Companion.logArgs("getclass", scopeId);
        }
        return cs;
    }

    @Override
    public boolean assignExisting(@NotNull String name, @NotNull Object value) {
        if (variables.containsKey(name)) {
            variables.put(name, value);
            return true;
        }
        if (parent != null) {
            return parent.assignExisting(name, value);
        }
        return false;
    }

    /**
     * Always writes into this scope, shadowing any parent variable of the same name.
     */
    public void setVariable(@NotNull String name, @NotNull Object value) {
        variables.put(name, value);
    }

    @Override
    public void registerFunction(@NotNull ScriptFunction f) {
        functionMap.put(f.getName(), f);
    }

    @Override
    public @NotNull Object evaluate(@NotNull ScriptCall call) {

        return EPaserUtils.INSTANCE.dispatch(this, call);
    }

    public float getPosX() {
        return posX;
    }

    public float getPosY() {
        return posY;
    }

    public int getRunId() {
        // Delegates to the root, so a child's own runId field has no effect.
        return parent != null ? parent.getRunId() : runId;
    }

    /**
     * Returns the live map, so changes by callers alter this scope directly.
     */
    public final @NotNull LinkedHashMap<String, Object> getVariables() {
        return variables;
    }

    public void setListener(@NotNull EvalVisitor.ErrorHandler handler) {
        listener = handler;
    }

    /**
     * Uses the nearest listener in the chain and throws E3Exception when none is set anywhere.
     */
    public @NotNull EvalVisitor.ErrorHandler getListener() {
        if (listener != null) return listener;
        if (parent != null) return parent.getListener();
        throw sneakyThrow(new E3Exception(-1, "监听器不可为空"));
    }

    public @NotNull EvalVisitor.ErrorHandler requireListener() {
        return listener != null ? listener : parent.requireListener();
    }

    public final void putVariable(@NotNull String key, @NotNull Object value) {
        variables.put(key, value);
    }

    // 抛出异常而无需在方法上声明
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast never runs and a checked exception escapes without a
        // throws clause. The RuntimeException return type lets callers write "throw
        // sneakyThrow(...)".
        throw (T) thrown;
    }
}
