/*
 * Enumerates the node kinds that nodeType() returns; the IMPORT, FORX, NULL and PN nodes report
 * nimport, forx, nnull and value.
 */
package cn.nr19.jian.token

/**
 * 节点类型。c_ 开头的是内嵌代码节点（<简>、<e2>、<js>、<布局>、<ex>），
 * 其余对应 Node 子类的 nodeType()。
 */
enum class ENode {
    arr, boolean, boolean_, c_e2, c_ex, c_jian, c_jian2, c_js, c_layout, eon, fuzhi, gfun, gvar, j2,
    nevent, nfor, nfun, nif, nin, notes, num, nvar, nwhen, obj1, obj2, par, partype, str, suan, value,
    nimport, forx, nnull,
    BREAK, CONTINUE, RETURN
}
