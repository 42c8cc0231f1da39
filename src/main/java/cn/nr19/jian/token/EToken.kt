package cn.nr19.jian.token

/**
 * Constants mix upper and lower case, so name() gives exactly these strings; renaming one changes
 * that text.
 */
enum class EToken {
    NONE,
    KEY,
    FUN,
    EVENT,
    WHEN,
    IF,
    FOR,
    VAR,
    FOR1,
    FOR2,
    start,
    ELSE,
    ElseIf,
    end,
    /** 或 */
    huo,
    /** 且 */
    qie,
    IMPORT,
    IN,
    BREAK,
    CONTINUE,
    RETURN,
    NULL,
    PN,
    INT,
    DOUBLE,
    Str,
    /** 左括号 */
    zkh,
    /** 右括号 */
    ykh,
    /** 左中括号 */
    zzkh,
    /** 右中括号 */
    yzkh,
    /** 加号 */
    jia,
    /** 减号 */
    jian,
    /** 运算符 */
    ysf,
    ysf2,
    /** 小数点 */
    xiaoshudian,
    /** 冒号 */
    maohao,
    /** 分号 */
    fenhao,
    /** 逗号 */
    douhao,
    /** 小于 */
    shaoyu,
    /** 大于 */
    dayu,
    /** 等于 */
    dengyu,
    sspd,
    /** 转义 */
    zy,
    /** 注释 */
    zhushi,
    TRUE,
    FALSE,
    IS,
    NIS,
    j2,
    js,
    layout,
    ex,
    e2
}
