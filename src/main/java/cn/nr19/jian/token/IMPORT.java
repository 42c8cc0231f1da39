/*
 * Holds an import's path and optional alias as non-null strings, since the constructor and setters
 * turn null into empty text. toString prints the source form and omits the 作 part when the name is
 * empty.
 */
package cn.nr19.jian.token;

import org.jetbrains.annotations.NotNull;

/**
 * 引用节点：引用 路径 作 名称
 */
public class IMPORT extends Node {

    private String path = "";
    private String name = "";

    public IMPORT() {
    }

    public IMPORT(String path, String name) {
        this.path = path == null ? "" : path;
        this.name = name == null ? "" : name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path == null ? "" : path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    @NotNull
    @Override
    public ENode nodeType() {
        return ENode.nimport;
    }

    @NotNull
    @Override
    public String toString() {
        // For example, path a with name b prints 引用 a 作 b.
        return name.isEmpty() ? "引用 " + path : "引用 " + path + " 作 " + name;
    }
}
